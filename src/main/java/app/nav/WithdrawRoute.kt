/*
 * Shows the withdrawal center when the Withdraw feature switch is on, and a placeholder that pops
 * the stack when it is off. A WithdrawViewModel built from the container backs WithdrawScreen.
 * Every screen action goes to a view-model method except binding WeChat, opening records and going
 * back, which drive the NavHostController.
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
import app.withdraw.WithdrawScreen
import app.withdraw.WithdrawViewModel

/**
 * 提现中心路由内容
 */
internal class WithdrawRoute(
    private val controller: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun renderContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // 功能开关守卫：提现功能未开启时直接渲染"功能未开放"占位
        if (!AppLocals.appContext.current.isEnabled(FeatureType.Withdraw)) {
            FeatureUnavailable(onBack = { popBackFromGuard(controller) })
            // Returning before the viewModel call means no WithdrawViewModel is created while the
            // feature is off.
            return
        }
        // The factory ignores modelClass and extras and always returns a WithdrawViewModel. It
        // runs only when the current ViewModelStoreOwner holds no instance yet, and the cast holds
        // because this call asks for WithdrawViewModel.
        val vm: WithdrawViewModel = viewModel(factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return WithdrawViewModel(container) as T
            }
        })
        val state = vm.uiState
        // Submitting and unbinding are each split over a request callback, a dismiss callback and
        // a final action callback, all on the same view model.
        WithdrawScreen(
            state = state,
            onSelectTier = vm::selectAmountOption,
            onRequestSubmit = vm::validateAndSubmit,
            onDismissSubmitConfirm = vm::dismissApplyConfirm,
            onSubmit = vm::submitWithdrawal,
            onRequestUnbind = vm::requestUnbind,
            onDismissUnbindConfirm = vm::dismissUnbindConfirm,
            onUnbind = vm::unbind,
            onConsumeMessage = vm::clearError,
            onOpenWechatBind = { navigateBindWechat(controller) },
            onOpenRecords = { navigateWithdrawRecords(controller) },
            onBack = { popBackFromRoute(controller) },
            onSilentRefresh = vm::refreshBalance,
            onRetry = vm::loadInitialData,
        )
    }

    private fun popBackFromRoute(controller: NavHostController) { controller.popBackStack() }

    private fun navigateWithdrawRecords(controller: NavHostController) {
        controller.navigate("withdrawRecords")
    }

    private fun navigateBindWechat(controller: NavHostController) {
        controller.navigate("bindWechat")
    }

    private fun popBackFromGuard(controller: NavHostController) { controller.popBackStack() }
}
