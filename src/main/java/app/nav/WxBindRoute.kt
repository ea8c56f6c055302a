/*
 * Guards the WeChat binding screen behind the Withdraw feature flag, then creates a
 * BindPhoneViewModel2 from the AppContainer and wires the screen's bind, dialog and message
 * callbacks to it. When the flag is off, only a FeatureUnavailable screen is shown and no
 * ViewModel is created. Both back paths pop the navigation back stack.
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
import app.locals.LocalAppContext
import app.login.BindPhoneViewModel2
import app.login.BindWechatScreen
import app.model.FeatureType
import app.ui.components.FeatureUnavailable

// 微信绑定页
// ------------------------------------------------------------
class WxBindRoute(
    private val controller: NavHostController,
    private val container: AppContainer
) {

    /**
     * 主渲染函数
     */
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // 守卫: 提现功能不可用时拦截
        if (!LocalAppContext.current.isEnabled(FeatureType.Withdraw)) {
            FeatureUnavailable(
                onBack = { onBackFromBind() }
            )
            // Returning early here means the ViewModel below is never requested while the feature
            // is disabled.
            return
        }

        // ────────────────── ViewModel ──────────────────
        val vm: BindPhoneViewModel2 = viewModel(
            factory = object : ViewModelProvider.Factory {
                // The factory builds BindPhoneViewModel2 whatever modelClass is asked for;
                // viewModel() keeps the instance in the current ViewModelStoreOwner, so it is
                // reused across recompositions.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    return BindPhoneViewModel2(container) as T
                }
            }
        )

        // ────────────────── Screen ──────────────────
        BindWechatScreen(
            state = vm.getState(),
            onRequestWxBind = { vm.onNextClick() },
            onDismissWxRebindConfirm = { vm.dismissWxRebindConfirm() },
            onConfirmWxRebind = { vm.confirmWxRebind() },
            onDismissMockAuth = { vm.dismissMockAuth() },
            onConfirmMockAuth = { vm.confirmMockAuth() },
            onDismissSuccess = { vm.dismissSuccess() },
            onConsumeMessage = { vm.clearPhoneError() },
            onBack = { onBackFromMockAuth() }
        )
    }

    /**
     * 返回
     */
    private fun onBackFromBind() {
        controller.popBackStack()
    }

    /**
     * 返回
     */
    private fun onBackFromMockAuth() {
        // Serves as the screen's back action; onConsumeMessage clears the phone error, and each
        // other callback maps onto one ViewModel method.
        controller.popBackStack()
    }
}
