/*
 * Base for account-area route tests: open builds a NavHost with home at the bottom and the given
 * route on top. Routes outside the account area are registered as plain text destinations, and the
 * rest as the real account screens, each given the test's nav controller and container.
 */
package app.nav

import androidx.compose.material3.Text
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.composable
import testing.RouteHost

/**
 * 账户区路由测试的宿主：后端替身、AdApp 的 AppContainer（游客已登录），以及挂上各接线组件的 NavHost。
 */
abstract class AccountRouteTest : RouteHost() {
    /** 打开 [route]；home 在栈底，与应用里一样。 */
    fun open(route: String) = host(route, start = "home") {
        // These routes only show their own name, so a test can tell where navigation ended.
        for (r in listOf("home", "tasks", "mine", "splash", "guide?replay={replay}")) composable(r) { Text(r) }
        for (r in listOf("bindPhone", "login")) composable(r) { LoginRouteContent(r, nav, container) }
        AccountNavGraph(nav, container).register(this)
        composable("profileEdit") { BindAccountScreen(nav, container)(this, it) }
        composable("identity") { BindStateScreenContent(nav, container).Content(this, it) }
        composable("messages") { IdRouteContent(nav, container).renderContent(this, it) }
        composable("message/{id}") { ArgRouteContent(nav).renderContent(this, it) }
        composable("feedback") { ListRouteContent(nav, container).renderContent(this, it) }
        composable("feedbackNew") { FeedbackNewRoute(LocalContext.current, nav, container).renderFeedback(this, it) }
        composable("feedback/{id}") { FeedbackScreen(LocalContext.current, nav, container).content(this, it) }
    }
}
