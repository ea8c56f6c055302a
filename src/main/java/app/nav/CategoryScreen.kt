/*
 * Shows the shop search UI as a navigation destination. It feeds the UI a ShopViewModel's state
 * and sends each callback either to that view model or to a move on controller.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.ui.shop.ShopSearchScreen
import app.ui.shop.ShopViewModel

@Composable
fun AnimatedContentScope.CategoryScreen(
    controller: NavHostController, container: AppContainer, entry: NavBackStackEntry
) {
    // The factory is used only when no ShopViewModel exists yet for the current owner, so
    // recompositions reuse the same instance.
    val viewModel: ShopViewModel = viewModel(factory = CategoryViewModelFactory(container))
    // The category is written into the previous entry before popBackStack, because afterwards
    // previousBackStackEntry would be a different entry. With no previous entry the write is
    // skipped but the pop still runs.
    ShopSearchScreen(
        state = viewModel.state,
        onKeywordChange = viewModel::onKeywordChanged,
        onSubmit = viewModel::search,
        onClearHistory = viewModel::clearSearchHistory,
        onOpenCategory = { id ->
            // Hand the chosen category back to the previous screen.
            controller.previousBackStackEntry?.savedStateHandle?.set("shopCategoryId", id)
            controller.popBackStack()
        },
        onOpenProduct = { code -> controller.navigateSafe(Routes.shopProductRoute(code)) },
        onBack = { controller.popBackStack() }
    )
}
