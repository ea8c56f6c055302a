/*
 * Renders the messages list screen for a back-stack entry. It gets a CategoryRepository view model
 * through ListViewModelFactory and builds the screen's callbacks: refresh, retry and filter
 * changes go to the repository, and opening a message navigates to that message's route. Back pops
 * the stack.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.ui.messages.CategoryRepository
import app.ui.messages.MessagesScreen

/**
 * Id 路由内容渲染器
 */
class IdRouteContent(
    private val controller: NavHostController,
    private val container: AppContainer
) {
    @Composable
    fun renderContent(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // viewModel() keys the instance to the current view-model store owner, so recomposition
        // reuses the same repository instead of building a new one.
        val repository = viewModel<CategoryRepository>(
            factory = ListViewModelFactory(container)
        )

        val onRefresh = RefreshCallbackRef(repository)
        val onMessageClick = { messageId: String ->
            navigateToId(controller, messageId)
        }
        val onBack = { popBack(controller) }
        // Retry reuses the same refresh function object type, so it triggers a repository refresh
        // rather than a separate retry path.
        val onTabSelected = RefreshFunctionRef(repository)
        val onCategorySwitch = SelectCategoryFunction(repository)

        // 第六个参数使用默认值
        MessagesScreen(
            state = repository.state,
            onRefresh = onRefresh,
            onOpenDetail = onMessageClick,
            onBack = onBack,
            onRetry = onTabSelected,
            onFilterChange = onCategorySwitch
        )
    }

    private fun navigateToId(controller: NavHostController, messageId: String) {
        controller.navigateSafe(Routes.messageRoute(messageId))
    }
    private fun popBack(controller: NavHostController) {
        controller.popBackStack()
    }
}
