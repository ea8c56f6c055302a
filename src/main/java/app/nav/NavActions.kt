package app.nav

import androidx.navigation.NavHostController
import app.ui.components.HouseAdItem
import app.ui.components.NavActionType
import app.ui.components.NavTab

/** Tab 对应的路由名。 */
fun tabRouteOf(tab: NavTab): String = when (tab) {
    NavTab.Home -> "home"
    NavTab.Task -> "tasks"
    NavTab.Encyclopedia -> "encyclopedia"
    NavTab.Shop -> "shop"
    NavTab.Mine -> "mine"
}

/** 推广卡片点击：按卡片目标跳转，任务按 Tab 切换。 */
fun navigateByAction(controller: NavHostController, item: HouseAdItem) = when (item.target) {
    NavActionType.Invite -> navigateSafelyDefaults(controller, "invite")
    NavActionType.SignIn -> navigateSafelyDefaults(controller, "signIn")
    NavActionType.Tasks -> navigateToTabRoute(controller, "tasks")
}
