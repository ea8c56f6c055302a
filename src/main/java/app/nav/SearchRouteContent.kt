/*
 * Renders the search screen for a back-stack entry. It gets a SearchViewModel from
 * SearchViewModelFactory and passes the screen its state plus one small function object per
 * action. Search actions go to the view model, opening an article navigates to the article route,
 * and back pops the stack.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.search.SearchViewModel
import app.search.SearchScreen

// ==================== 路由内容 Class ====================

class SearchRouteContent(
    private val controller: NavHostController,
    private val container: AppContainer
) {
    @Composable
    fun renderContent(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Fetched through viewModel(), so the same instance survives recomposition for this owner.
        val viewModel = viewModel<SearchViewModel>(
            factory = SearchViewModelFactory(container)
        )

        SearchScreen(
            state = viewModel.state,
            onRefresh = RefreshRef(viewModel),
            onKeywordChange = KeywordChangeRef(viewModel),
            onSelectCategory = CategoryRef(viewModel),
            onUseHistory = HistoryRef(viewModel),
            onClearHistory = ClearHistoryRef(viewModel),
            onOpenArticle = { articleId -> navigateToId(controller, articleId) },
            onBack = { popBack(controller) }
        )
    }

    private fun navigateToId(controller: NavHostController, articleId: String) {
        // Each call pushes the route built from the article id onto the back stack.
        controller.navigate(Routes.articleRoute(articleId))
    }

    private fun popBack(controller: NavHostController) {
        controller.popBackStack()
    }
}
