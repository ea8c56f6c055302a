package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.ui.shop.ShopSearchScreen
import app.ui.shop.ShopViewModel
import route.IdCodec

/**
 * Picks a category for the previous screen or opens an item; it returns results rather than
 * navigating forward for categories.
 */
@Composable
fun AnimatedContentScope.CategoryScreen(
    controller: NavHostController, container: AppContainer, entry: NavBackStackEntry
) {
    // The factory is consulted only when this back stack entry has no ShopViewModel yet, so
    // recomposition reuses the existing instance.
    val viewModel: ShopViewModel = viewModel(factory = CategoryViewModelFactory(container))
    ShopSearchScreen(
        state = viewModel.state,
        onKeywordChanged = viewModel::onKeywordChanged,
        onSearch = viewModel::search,
        onClearSearchHistory = viewModel::clearSearchHistory,
        onCategoryClick = { id ->
            // Hand the chosen category back to the previous screen.
            controller.previousBackStackEntry?.savedStateHandle?.set("shopCategoryId", id)
            controller.popBackStack()
        },
        onItemClick = { code -> controller.navigateSafelyDefaults(IdCodec.itemRoute(code)) },
        onBack = { controller.popBackStack() }
    )
}
