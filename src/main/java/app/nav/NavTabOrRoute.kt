package app.nav

import androidx.navigation.NavHostController

/** [tabs] 中的路由按 Tab 切换（保存/恢复各 Tab 的返回栈，home 留在栈底），其余路由普通压栈。 */
fun navigateTabOrRoute(tabs: Set<String>, controller: NavHostController, route: String) {
    if (route in tabs) {
        controller.navigate(route) {
            popUpTo("home") { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    } else {
        controller.navigate(route)
    }
}
