/*
 * Shows the product detail screen for the product id read from the back stack entry, and turns
 * each of the screen's callbacks into a navigation call on the shared controller. Fixed
 * destinations use plain navigate with a string route, order links build their route and go
 * through navigateSafe, and promotion items are handed to handleNavAction.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui.components.HouseAdItem
import app.ui.shop.ShopProductRoute

// 商品详情页
// ------------------------------------------------------------
class UserCenterContent(private val controller: NavHostController) {

    /**
     * 主渲染函数
     */
    @Composable
    fun Content(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or a missing id both fall back to an empty string, so
        // productId is never null.
        val id = entry.arguments?.getString("id") ?: ""
        ShopProductRoute(
            productId = id,
            onBack = { popBack() },
            onOpenBindPhone = { navigateToBindPhone() },
            onOpenAddresses = { navigateToShopAddresses() },
            onOpenOrders = { navigateToShopOrders() },
            onOpenOrder = { orderNo -> navigateToOrder(orderNo) },
            onOpenHouseAd = { item -> onItemSelected(item) }
        )
    }

    /**
     * 返回
     */
    private fun popBack() {
        controller.popBackStack()
    }

    /**
     * 跳转至绑定手机
     */
    private fun navigateToBindPhone() {
        controller.navigate("bindPhone")
    }

    /**
     * 跳转至 ShopAddresses
     */
    private fun navigateToShopAddresses() {
        controller.navigate("shopAddresses")
    }

    /**
     * 跳转至 ShopOrders
     */
    private fun navigateToShopOrders() {
        controller.navigate("shopOrders")
    }

    /**
     * 跳转至 Order
     */
    private fun navigateToOrder(orderNo: String) {
        // The route comes from Routes.shopOrderRoute and is opened with navigateSafe, the same
        // path ShopOrderSearchRoute uses for order details.
        val r = Routes.shopOrderRoute(orderNo)
        controller.navigateSafe(r)
    }

    /**
     * 推广项被点击
     */
    private fun onItemSelected(item: HouseAdItem) {
        handleNavAction(controller, item)
    }
}
