package app.nav

import android.util.Log
import androidx.navigation.NavHostController

/** 导航共用常量。 */
object AppNavDefaults {
    /** 带底部栏的 Tab 路由；切换账号时要清掉它们保存的返回栈。 */
    val TAB_ROUTES = setOf("home", "tasks", "mine")
}

/** 切换到 Tab：先回到最上层的 Tab，再保存/恢复各 Tab 的返回栈切换过去，home 留在栈底。 */
fun navigateToTabRoute(nav: NavHostController, route: String) {
    val top = nav.currentBackStack.value.lastOrNull { it.destination.route in AppNavDefaults.TAB_ROUTES }?.destination?.route
    if (top != null && nav.currentDestination?.route != top) {
        nav.popBackStack(top, false)
    }
    nav.navigate(route) {
        popUpTo("home") { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/** 导航失败（例如路由未注册）只记日志，停留在当前页面。 */
fun navigateSafelyDefaults(controller: NavHostController, route: String) {
    runCatching { controller.navigate(route) }
        .onFailure { Log.w("nav", "导航未执行：$route", it) }
}
