/*
 * Hosts the wallet UI as a navigation destination backed by an InviteViewModel. Back and retry go
 * to pop and refresh, and the other callbacks open a route on controller.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import wallet.CurrencyType
import wallet.InviteViewModel
import wallet.WalletScreen

@Composable
fun AnimatedContentScope.WalletScreen(
    controller: NavHostController, container: AppContainer, entry: NavBackStackEntry
) {
    val viewModel: InviteViewModel = viewModel(factory = WalletViewModelFactory(container))
    // Refreshes on every ON_RESUME, including the first display, so returning from any page opened
    // below or from the background reloads the wallet state.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refresh() }
    // Each navigate call pushes a new back stack entry, so back from those pages returns here and
    // triggers the resume refresh.
    wallet.WalletScreen(
        state = viewModel.state,
        onBack = controller::popBackStack,
        onRetry = viewModel::refresh,
        onOpenCoinLedger = { controller.navigate(Routes.walletTxRoute(CurrencyType.COIN.key)) },
        onOpenRedPacket = { controller.navigate("redPacketWallet") },
        onOpenInvite = { controller.navigate("invite") },
        onConvertToRedPacket = { controller.navigate("convert") },
        onExchangeGoods = { controller.navigate("shop") },
    )
}
