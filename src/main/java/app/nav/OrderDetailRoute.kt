/*
 * Shows one shop order's detail, taking the order number from the back-stack entry's arguments and
 * popping the stack on back.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui.shop.ShopOrderDetailScreen

internal class OrderDetailRoute(
    private val controller: NavHostController,
) {
    @Composable
    fun renderDetail(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Absent arguments or an absent orderNo both yield an empty string, never null.
        val id = entry.arguments?.getString("orderNo").orEmpty()
        ShopOrderDetailScreen(
            orderNo = id,
            onBack = { popBackStackAction(controller) },
        )
    }

    companion object {
        private fun popBackStackAction(controller: NavHostController) {
            controller.popBackStack()
        }

    }
}
