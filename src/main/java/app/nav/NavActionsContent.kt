/*
 * Maps each screen action to a route on the given NavHostController. Most helpers push a fixed
 * route string straight onto the back stack, while sign-in, invite and shop hand their route and
 * the current tab set to navigateModule instead. The object holds no state, so callers pass the
 * controller on every call, as NavHostContent does from the Mine tab's callbacks.
 */
package app.nav

import androidx.navigation.NavHostController
import app.ui.components.NavTab

internal object NavActionsContent {
    fun navigateToBindPhone(controller: NavHostController) {
        // Each plain route string must match a destination declared in the navigation graph, or
        // navigate throws IllegalArgumentException.
        controller.navigate("bindPhone")
    }

    fun navigateToSettings(controller: NavHostController) {
        controller.navigate("settings")
    }

    fun navigateToNewUserReward(controller: NavHostController) {
        controller.navigate("newUserReward")
    }

    fun navigateToProfileEdit(controller: NavHostController) {
        controller.navigate("profileEdit")
    }

    /**
     * Forwards the tab set unchanged to navigateModule along with the route name, the same pattern
     * used for invite and shop.
     */
    fun navigateToSignIn(tabs: Set<NavTab>, controller: NavHostController) {
        navigateModule(tabs, controller, "signIn")
    }

    fun navigateToShopOrders(controller: NavHostController) {
        controller.navigate("shopOrders")
    }

    fun navigateToInvite(tabs: Set<NavTab>, controller: NavHostController) {
        navigateModule(tabs, controller, "invite")
    }

    fun navigateToWallet(controller: NavHostController) {
        controller.navigate("wallet")
    }

    fun navigateToRedPacketWallet(controller: NavHostController) {
        controller.navigate("redPacketWallet")
    }

    fun navigateToWithdraw(controller: NavHostController) {
        controller.navigate("withdraw")
    }

    fun navigateToWithdrawRecords(controller: NavHostController) {
        controller.navigate("withdrawRecords")
    }

    fun navigateToConvert(controller: NavHostController) {
        controller.navigate("convert")
    }

    fun navigateToTeam(controller: NavHostController) {
        controller.navigate("team")
    }

    fun navigateToShop(tabs: Set<NavTab>, controller: NavHostController) {
        navigateModule(tabs, controller, "shop")
    }

    fun navigateToEnrollments(controller: NavHostController) {
        controller.navigate("enrollments")
    }

    fun navigateToMessages(controller: NavHostController) {
        controller.navigate("messages")
    }

    fun navigateToFeedback(controller: NavHostController) {
        controller.navigate("feedback")
    }
}
