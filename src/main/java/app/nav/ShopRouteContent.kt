/*
 * Renders the shop destination inside a tab host. It builds a ShopViewModel2 from the container,
 * watches the back stack entry's saved state for a category id, and hands view-model actions and
 * navigation lambdas to ShopScreen. A category change flows from the "shopCategoryId" saved-state
 * key through a LaunchedEffect into ShopCategoryEffect. That effect receives the state, the view
 * model and the entry. Whether ShopScreen gets a back action depends on whether the Shop tab is
 * among the visible tabs.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.nav.Routes
import app.ui.components.HouseAdItem
import app.ui.components.NavTab
import app.ui.shop.ShopScreen
import app.ui.shop.ShopViewModel2

internal class ShopRouteContent(
    private val shopTabs: Set<NavTab>,
    private val controller: NavHostController,
    private val container: AppContainer
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // No key is given, so one ShopViewModel2 is reused per view-model store owner. The factory
        // runs only when none exists yet.
        val vm = viewModel<ShopViewModel2>(factory = shopVmFactory(container))
        val hasShopTab = shopTabs.contains(NavTab.Shop)
        // Collecting the saved-state flow with the lifecycle means any write to this key in the
        // entry's saved state recomposes the route. Null means no category is set.
        val categoryState = entry.savedStateHandle
            .getStateFlow<String?>("shopCategoryId", null)
            .collectAsStateWithLifecycle()
        val categoryId = currentCategory(categoryState)

        // Keyed on categoryId, the effect restarts and cancels its previous run whenever the value
        // changes. For example, null, then "a", then null runs it three times.
        LaunchedEffect(categoryId) {
            ShopCategoryEffect(categoryState, vm, entry)(this)
        }

        ModuleTabHost(
            tab = NavTab.Shop,
            visibleTabs = shopTabs,
            onTabSelected = ::onShopTabSelected,
            onAction = ::onItemSelected
        ) {
            ShopScreen(
                state = vm.uiState,
                onRefresh = ShopRefreshAction(vm),
                onLoadMore = ShopLoadMoreAction(vm),
                onSelectCategory = ShopCategoryAction(vm),
                onSelectSort = ShopSortAction(vm),
                onOpenSearch = { controller.navigate("shopSearch") },
                onOpenProduct = { navigateProduct(it.id) },
                onOpenOrders = { controller.navigate("shopOrders") },
                onOpenAddresses = { controller.navigate("shopAddresses") },
                onOpenWallet = { controller.navigate("wallet") },
                onRetry = ShopLoadAction(vm),
                // Shop reached as a bottom tab has no back action
                onBack = if (hasShopTab) null else ::goBack
            )
        }
    }

    private fun currentCategory(state: State<String?>): String? = state.value

    /**
     * Each call builds a new factory, and it constructs ShopViewModel2 whatever modelClass is
     * requested.
     */
    private fun shopVmFactory(container: AppContainer): ViewModelProvider.Factory {
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return ShopViewModel2(container) as T
            }
        }
        return factory
    }

    private fun onShopTabSelected(tab: NavTab) {
        navigateTab(controller, tabRouteName(tab))
    }

    private fun onItemSelected(item: HouseAdItem) {
        handleNavAction(controller, item)
    }

    private fun navigateProduct(id: String) {
        controller.navigateSafe(Routes.shopProductRoute(id))
    }

    private fun goBack() {
        controller.popBackStack()
    }
}
