package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import route.IdCodec
import wallet.CurrencyType
import wallet.InviteViewModel
import wallet.WalletScreen

/**
 * Entry point for the wallet; each action navigates by a fixed route name except the contract,
 * whose route is built from the coin currency code.
 */
@Composable
fun AnimatedContentScope.WalletScreen(
    controller: NavHostController, container: AppContainer, entry: NavBackStackEntry
) {
    val viewModel: InviteViewModel = viewModel(factory = WalletViewModelFactory(container))
    // Reloads on every resume, so returning from the tip, invite, convert or mall screens shows
    // fresh balances.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.load() }
    WalletScreen(
        state = viewModel.state,
        onBack = controller::popBackStack,
        onRefresh = viewModel::load,
        onContract = { controller.navigate(IdCodec.currencyRoute(CurrencyType.COIN.key)) },
        onTip = { controller.navigate("redPacketWallet") },
        onInvite = { controller.navigate("invite") },
        onConvert = { controller.navigate("convert") },
        onMall = { controller.navigate("shop") },
    )
}
