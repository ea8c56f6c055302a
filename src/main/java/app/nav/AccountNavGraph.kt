/*
 * Registers the account settings destination and the navigation helpers its callbacks use. The
 * "settings" composable builds a SettingsViewModel from the container and current session, reloads
 * settings on each resume, and hands its state and callbacks to SettingsScreen. View-model actions
 * go through small Ref callback objects, while navigation actions call companion helpers on the
 * controller.
 */
package app.nav

import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.composable
import app.core.AppContainer
import app.nav.Routes
import app.locals.AppLocals
import settings.SettingsViewModel
import settings.SettingsScreen

/**
 * 账户信息导航图。
 *
 * 核心目的：定义账户设置页面的路由，并管理跨页面的导航动作。
 */
class AccountNavGraph(
    private val controller: NavHostController,
    private val container: AppContainer
) {
    /**
     * 注册账户设置页面路由。
     */
    fun register(builder: NavGraphBuilder) {
        // 账户设置页
        builder.composable("settings") {
            // The session is read here and captured by the factory; viewModel() reuses an existing
            // instance for this back stack entry, so a later session change does not rebuild the
            // view model.
            val session = AppLocals.localSession.current
            // The anonymous factory ignores modelClass and extras and always constructs a
            // SettingsViewModel.
            val vm: SettingsViewModel = viewModel(factory = object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    return settings.SettingsViewModel(container, session) as T
                }
            })
            // Reload the profile on every resume, e.g. after binding a phone or verifying identity
            LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.loadSettings() }
            val state = vm.getState()
            // Each view-model callback is remembered keyed on vm, so the same Ref object survives
            // recompositions and is replaced only when the view model instance changes.
            SettingsScreen(
                state = state,
                onSetReaderScale = remember(vm) { ReaderScaleRef(vm) },
                onSetDark = remember(vm) { DarkModeRef(vm) },
                onSetClickSound = remember(vm) { ClickSoundRef(vm) },
                onSetRewardSound = remember(vm) { RewardSoundRef(vm) },
                onOpenGuide = { navigateToHome(controller) },
                onClearCache = remember(vm) { ClearCacheRef(vm) },
                onRequestLogout = remember(vm) { RequestLogoutRef(vm) },
                onDismissLogoutConfirm = remember(vm) { DismissLogoutRef(vm) },
                onLogout = remember(vm) { LogoutRef(vm) },
                onRequestCloseAccount = remember(vm) { RequestCloseAccountRef(vm) },
                onDismissCloseAccountConfirm = remember(vm) { DismissCloseAccountRef(vm) },
                onCloseAccount = remember(vm) { CloseAccountRef(vm) },
                onLoggedOut = { restartToSplash(controller) },
                onConsumeMessage = remember(vm) { SettingsConsumeMessageRef(vm) },
                onBack = { navigateBack(controller) },
                onRetry = remember(vm) { SettingsLoadRef(vm) },
                onOpenProfile = { navigateToProfileEdit(controller) },
                onOpenRealName = { navigateToIdentity(controller) },
                onLoginExisting = { navigateToLogin(controller) },
                onOpenPhone = { navigateToBindPhone(controller) },
                onOpenWechatPay = { navigateToBindWechat(controller) },
                onOpenAbout = remember(vm) { CheckUpdateRef(vm) }
            )
        }
    }

    /**
     * Helpers take the controller as an argument rather than using the class field, so the public
     * ones can be called without an AccountNavGraph instance.
     */
    companion object {
        private fun navigateToProfileEdit(controller: NavHostController) {
            controller.navigate("profileEdit")
        }

        fun navigateToIdentity(controller: NavHostController) {
            controller.navigate("identity")
        }

        fun navigateToLogin(controller: NavHostController) {
            controller.navigate("login")
        }

        fun navigateToBindPhone(controller: NavHostController) {
            controller.navigate("bindPhone")
        }

        fun navigateToBindWechat(controller: NavHostController) {
            controller.navigate("bindWechat")
        }

        /**
         * Despite its name this opens the guide route with replay set, and it is what the settings
         * screen's guide action triggers.
         */
        private fun navigateToHome(controller: NavHostController) {
            controller.navigate(Routes.guideRoute(replay = true))
        }

        /**
         * Each clearBackStack drops the saved state kept for that route, so tab and feedback
         * screens are not restored after the restart.
         */
        fun restartToSplash(controller: NavHostController) {
            // **中文注释：** 清理所有返回栈，从 `splash` 重新开始。
            tabRoutes.forEach { route -> controller.clearBackStack(route) }
            // **中文注释：** 清空反馈页的返回栈。
            controller.clearBackStack("feedbackNew")
            // Navigating with popUpToGraphSingleTop empties the current stack, leaving splash as
            // the only destination.
            controller.navigate("splash") {
                popUpToGraphSingleTop(controller)
            }
        }

        /**
         * Popping up to the graph's own id inclusively removes every entry including the graph
         * root; launchSingleTop prevents a duplicate when the target is already on top.
         */
        fun NavOptionsBuilder.popUpToGraphSingleTop(controller: NavHostController) {
            popUpTo(controller.graph.id) {
                inclusive = true
            }
            launchSingleTop = true
        }

        fun navigateBack(controller: NavHostController) {
            controller.popBackStack()
        }
    }
}
