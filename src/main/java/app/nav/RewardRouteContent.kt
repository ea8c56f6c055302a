/*
 * Renders the reward video destination using the SignInViewModel scoped to the "tasks" back stack
 * entry, so this screen acts on the same instance that entry holds. The view model's state goes to
 * RewardVideoScreen. The play, retry and clear-message callbacks forward to watchRewardVideo,
 * reload and clearMessage, and back pops the stack. The destination therefore needs a "tasks"
 * entry below it on the back stack.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.ui.task.RewardVideoScreen
import app.ui.task.SignInViewModel
import app.ui.task.TaskListState

internal class RewardRouteContent(
    private val controller: NavHostController,
    private val appContainer: AppContainer,
) {
    @Composable
    fun renderContent(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The view model is shared with the tasks screen
        val tasksEntry = remember(entry) {
            // getBackStackEntry throws when no "tasks" entry exists. Remembering it per entry
            // avoids repeating the lookup on every recomposition.
            controller.getBackStackEntry("tasks")
        }
        val factory: ViewModelProvider.Factory = RewardViewModelFactory(appContainer)
        // Takes extras from the same entry that owns the view model, so both come from the tasks
        // scope.
        val extras = tasksEntry.defaultViewModelCreationExtras
        // No key is given, so any other unkeyed SignInViewModel request on the tasks entry gets
        // this same instance.
        val vm: SignInViewModel = viewModel(
            viewModelStoreOwner = tasksEntry,
            factory = factory,
            extras = extras,
        )
        val state: TaskListState = vm.state
        
        // Each action is remembered per view model, so its identity stays stable across
        // recompositions.
        val onWatch: () -> Unit = remember(vm) { PlayRewardAction(vm) }
        val onRefresh: () -> Unit = remember(vm) { RefreshAction(vm) }
        val onClearError: () -> Unit = remember(vm) { ConsumeMessageAction(vm) }
        // Not remembered, and pops the stack directly without first consulting the view model,
        // unlike the article detail back action.
        val onBack: () -> Unit = { popBackStackAction(controller) }
        
        
        RewardVideoScreen(
            state = state,
            onPlay = onWatch,
            onRetry = onRefresh,
            onConsumeMessage = onClearError,
            onBack = onBack,
        )
    }

    @Suppress("UNCHECKED_CAST")
    private class RewardViewModelFactory(
        private val appContainer: AppContainer,
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and extras and always returns a new SignInViewModel.
         */
        override fun <T : ViewModel> create(
            modelClass: Class<T>,
            extras: CreationExtras,
        ): T = SignInViewModel(appContainer) as T
    }

    private class PlayRewardAction(
        private val viewModel: SignInViewModel,
    ) : () -> Unit {
        override fun invoke() {
            viewModel.watchRewardVideo()
        }
    }
    private class RefreshAction(
        private val viewModel: SignInViewModel,
    ) : () -> Unit {
        override fun invoke() {
            viewModel.reload()
        }
    }
    private class ConsumeMessageAction(
        private val viewModel: SignInViewModel,
    ) : () -> Unit {
        override fun invoke() {
            viewModel.clearMessage()
        }
    }

    private companion object {
        private fun popBackStackAction(controller: NavHostController) {
            controller.popBackStack()
        }
    }
}
