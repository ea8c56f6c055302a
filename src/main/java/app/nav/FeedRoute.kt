/*
 * Shows the home feed inside the tab host, with Encyclopedia marked as the current tab. An inline
 * factory builds a SearchViewModel from the container. HomeScreen reads that view model's state
 * and sends refresh, paging, category and message-reset events back to it. Navigation events go to
 * the NavHostController through navigateSafe, navigateTab, navigate or handleNavAction.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.search2.HomeScreen
import app.search2.SearchViewModel
import app.ui.components.NavTab

internal class FeedRoute(private val tabs: Set<NavTab>, private val controller: NavHostController, private val container: AppContainer) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // The factory ignores modelClass and extras and always builds a SearchViewModel. The
        // unchecked cast holds because this call site asks for SearchViewModel.
        val viewModel: SearchViewModel = viewModel(factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return SearchViewModel(container) as T
            }
        })
        ModuleTabHost(
            tab = NavTab.Encyclopedia,
            visibleTabs = tabs,
            onTabSelected = { navigateTab(controller, tabRouteName(it)) },
            onAction = { handleNavAction(controller, it) }
        ) {
            // onBack is null when the visible tabs include Encyclopedia, and otherwise returns
            // home.
            HomeScreen(
                state = viewModel.getState(),
                onRefresh = { viewModel.refresh() },
                onLoadMore = { viewModel.loadNextPage() },
                onSelectCategory = { viewModel.selectCategory(it) },
                onOpenArticle = { controller.navigateSafe(Routes.articleRoute(it)) },
                onOpenWallet = { navigateTab(controller, "mine") },
                onOpenSearch = { controller.navigate("search") },
                onOpenHouseAd = { handleNavAction(controller, it) },
                onBack = if (tabs.contains(NavTab.Encyclopedia)) null else ({ navigateHome(controller) }),
                onConsumeMessage = { viewModel.reset() }
            )
        }
    }
}

/** 回到首页：首页已在返回栈中时退回到它，否则导航过去。 */
private fun navigateHome(controller: NavHostController) {
    // With inclusive set to false, home stays and only the entries above it are popped. The call
    // returns false when no home entry is on the stack.
    if (!controller.popBackStack("home", false)) {
        controller.navigate("home") { launchSingleTop = true }
    }
}
