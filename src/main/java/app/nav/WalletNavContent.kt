/*
 * Renders the red-packet wallet destination and maps its actions onto navigation routes.
 * renderWalletScreen first checks the Withdraw feature in the app context. When that feature is
 * off, it shows FeatureUnavailable and returns before any view model is created. Otherwise it
 * obtains an InviteViewModel from the current ViewModelStoreOwner through RefreshViewModelFactory
 * and refreshes it on every resume. It then passes the model's state and seven callbacks to
 * RedPacketWalletScreen; each callback pops back, refreshes, or navigates to a route.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import session.AppContext
import app.core.AppContainer
import app.locals.AppLocals
import app.model.FeatureType
import app.nav.Routes
import app.ui.components.FeatureUnavailable

import wallet.CurrencyType
import wallet.WalletState
import wallet.InviteViewModel
import wallet.RedPacketWalletScreen

class WalletNavContent(
    private val controller: NavHostController,
    private val container: AppContainer
) {
    /**
     * Shared by the unavailable placeholder and the wallet screen's back action.
     */
    private fun popBack(controller: NavHostController) {
        controller.popBackStack()
    }

    private fun navigateToWithdrawRecords(controller: NavHostController) {
        controller.navigate("withdrawRecords")
    }

    private fun navigateToRedPacket(controller: NavHostController) {
        // The ledger route is built by Routes.walletTxRoute from the red-packet currency's key
        // rather than written as a fixed string.
        controller.navigate(Routes.walletTxRoute(CurrencyType.RED_PACKET.key))
    }

    private fun navigateToBindWechat(controller: NavHostController) {
        controller.navigate("bindWechat")
    }

    private fun navigateToConvert(controller: NavHostController) {
        controller.navigate("convert")
    }

    private fun refreshOnResume(viewModel: InviteViewModel) {
        viewModel.refresh()
    }

    @Composable
    fun AnimatedContentScope.renderWalletScreen(entry: NavBackStackEntry) {
        val context: AppContext = AppLocals.appContext.current
        // Withdrawal disabled: show the placeholder that only lets the user go back
        if (!context.isEnabled(FeatureType.Withdraw)) {
            FeatureUnavailable {
                popBack(controller)
            }
            // The early return skips the view model and the resume effect entirely while
            // withdrawal is disabled.
            return
        }
        val owner: ViewModelStoreOwner =
            requireNotNull(LocalViewModelStoreOwner.current) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            }
        val defaultViewModelCreationExtras: CreationExtras =
            owner.let { if (it is HasDefaultViewModelProviderFactory) it.defaultViewModelCreationExtras else CreationExtras.Empty }
        // The owner's store keeps one InviteViewModel per class key, so RefreshViewModelFactory is
        // consulted only on first creation; later compositions reuse that instance.
        val viewModel: InviteViewModel = viewModel(
            InviteViewModel::class,
            owner,
            null,
            RefreshViewModelFactory(container),
            defaultViewModelCreationExtras
        )
        // ON_RESUME fires on the first resume and again each time this entry resumes. That
        // includes coming back from the withdraw, records, ledger, bind or convert routes, so the
        // wallet state is reloaded after each of them.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            refreshOnResume(viewModel)
        }
        val walletScreenState: WalletState = viewModel.state
        // onRetry calls refresh directly, the same action the resume effect performs; every other
        // callback only navigates or pops.
        RedPacketWalletScreen(state = walletScreenState, onBack = {
            popBack(controller)
        }, onRetry = {
            viewModel.refresh()
        }, onOpenWithdraw = {
            navigateToWithdraw(controller)
        }, onOpenRecords = {
            navigateToWithdrawRecords(controller)
        }, onOpenRedPacketLedger = {
            navigateToRedPacket(controller)
        }, onOpenWechatBind = {
            navigateToBindWechat(controller)
        }, onConvertToRedPacket = {
            navigateToConvert(controller)
        })
    }

    private fun navigateToWithdraw(controller: NavHostController) {
        controller.navigate("withdraw")
    }

}
