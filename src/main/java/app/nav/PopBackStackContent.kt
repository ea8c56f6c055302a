/*
 * Shows ShopAddressesScreen as this destination's content, with a back action that pops the
 * controller's back stack.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui.shop.ShopAddressesScreen

class PopBackStackContent(private val controller: NavHostController) {
    @Composable
    fun content(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) = ShopAddressesScreen(onBack = { controller.popBackStack() })
}
