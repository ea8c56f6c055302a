/*
 * Renders the withdraw-records destination. It first checks the Withdraw feature in the
 * composition-local app context and shows FeatureUnavailable when that feature is off. When it is
 * on, it builds a WithdrawRecordsViewModel from the AppContainer and connects its cancel,
 * expedite, receipt, feedback and reload actions to WithdrawRecordsScreen. Navigation goes through
 * private helpers.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.locals.AppLocals
import app.model.FeatureType
import app.ui.components.FeatureUnavailable
import app.withdraw.WithdrawRecordsScreen
import app.withdraw.WithdrawRecordsViewModel

private fun popBackFromWithdraw(navController: NavHostController) = navController.popBackStack()

private fun navigateToWithdraw(navController: NavHostController) = navController.navigate("withdraw")

/**
 * Does the same as popBackFromWithdraw. This one serves the records screen's back action, and the
 * other serves the unavailable screen.
 */
private fun popBackFromWithdrawDetail(navController: NavHostController) = navController.popBackStack()

/**
 * Withdraw records destination content.
 */
internal class WithdrawNavGraphContent(
    private val navController: NavHostController,
    private val container: AppContainer
) {
    @Composable
    fun drawWithdrawScreen(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        val featureCtx = AppLocals.appContext.current
        // Returning early means no view model is created or loaded while the feature is disabled.
        if (!featureCtx.isEnabled(FeatureType.Withdraw)) {
            FeatureUnavailable(onBack = { popBackFromWithdraw(navController) })
            return
        }
        // The factory is used only when no WithdrawRecordsViewModel exists yet for the current
        // owner, so state survives recomposition.
        val vm: WithdrawRecordsViewModel = viewModel(
            factory = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
                    WithdrawRecordsViewModel(container) as T
            }
        )
        val state = vm.state
        // Cancel and expedite each have a show and a dismiss callback beside the callback that
        // performs the action. onConsumeMessage clears feedback through dismissFeedback.
        WithdrawRecordsScreen(
            state = state,
            onOpenWithdraw = { navigateToWithdraw(navController) },
            onRequestCancel = vm::showCancelConfirm,
            onDismissCancelConfirm = vm::dismissCancelConfirm,
            onCancel = vm::cancelWithdrawal,
            onRequestExpedite = vm::showExpediteConfirm,
            onDismissExpediteConfirm = vm::dismissExpediteConfirm,
            onExpedite = vm::expediteWithdrawal,
            onConfirmReceipt = vm::confirmReceipt,
            onConsumeMessage = vm::dismissFeedback,
            onBack = { popBackFromWithdrawDetail(navController) },
            onRetry = vm::load
        )
    }
}
