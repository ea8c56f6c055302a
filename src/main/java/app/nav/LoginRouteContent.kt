/*
 * Supplies the Compose content for the login and phone-binding destinations. invoke gets a
 * BindPhoneViewModel from a factory built with the current route, then wires each screen callback
 * to a view-model setter or action, or to a navigation call. The back callback goes through
 * onAuthResult, which either resets navigation to splash or pops one entry.
 */
package app.nav

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.login.BindPhoneScreen
import app.login.BindPhoneViewModel

/**
 * 登录 / 绑定手机号路由目的地内容。
 *
 * ViewModel 由 [LoginViewModelFactory] 按当前 route 创建；认证成功后的跳转见 [onAuthResult]。
 */
internal object LoginRouteContent {

    /** 认证结果回调：登录页且已取得用户信息时清空返回栈并回到 splash，否则返回上一页。 */
    private fun onAuthResult(route: String, viewModel: BindPhoneViewModel, navController: NavHostController) {
        val isFromLogin = route == "login"
        // Only the "login" route with user info present resets to splash; for example, route
        // "bindPhone" with userInfo set still just pops back.
        if (isFromLogin && viewModel.state.userInfo != null) {
            // 清除各 Tab 路由保存的返回栈状态。
            tabRoutes.forEach { navController.clearBackStack(it) }
            // 跳到 splash，并把整个导航图从返回栈弹出。
            navController.navigate("splash") {
                // Popping inclusively up to the graph's own id leaves splash as the only entry, so
                // back from splash cannot return to the login screen.
                popUpTo(navController.graph.id) { inclusive = true }
            }
        } else {
            navController.popBackStack()
        }
    }

    /**
     * The getter builds a new lambda on each read, and each one delegates to navigateTab with
     * "home".
     */
    private val navigateToHome: (NavHostController) -> Unit
        get() = { nav -> navigateTab(nav, "home") }

    @Composable
    operator fun invoke(
        route: String,
        navController: NavHostController,
        appContainer: AppContainer,
    ) {
        // viewModel() scopes the instance to the current back-stack entry, so the factory runs
        // only when that entry has no stored BindPhoneViewModel yet.
        val viewModel: BindPhoneViewModel = viewModel(
            factory = LoginViewModelFactory(appContainer, route),
        )
        BindPhoneScreen(
            state = viewModel.state,
            onPhoneChange = viewModel::setPhone,
            onSmsCodeChange = viewModel::setCode,
            onPasswordChange = viewModel::setPassword,
            onSwitchToPassword = viewModel::setUsePassword,
            onLogin = viewModel::login,
            onAgreedChange = viewModel::setAgreed,
            onSendSms = viewModel::sendVerificationCode,
            onBindPhone = viewModel::bindPhone,
            onDismissSuccess = viewModel::reset,
            onConsumeMessage = viewModel::clearMessage,
            onBack = { onAuthResult(route, viewModel, navController) },
            onSwitchToLogin = {
                navController.navigate("login")
            },
            onContinueBrowsing = { navigateToHome(navController) },
            onKeepGuest = {
                navController.navigate("bindPhone")
            },
        )
    }
}
