/*
 * Renders the shop orders screen inside a navigation host, sending order taps to the order detail
 * route and back presses to the back stack.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui.shop.ShopOrdersScreen

// 订单页
// ------------------------------------------------------------
class ShopOrderSearchRoute(private val controller: NavHostController) {

    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ShopOrdersScreen(
            onOpenOrder = { orderNo -> navigateToOrderDetail(controller, orderNo) },
            onBack = { popBack() }
        )
    }

    companion object {
        /**
         * Sits in the companion so it can be called with any controller; the route is built from
         * orderNo and opened through navigateSafe.
         */
        fun navigateToOrderDetail(controller: NavHostController, orderNo: String) {
            controller.navigateSafe(Routes.shopOrderRoute(orderNo))
        }
    }

    private fun popBack() { controller.popBackStack() }
}
