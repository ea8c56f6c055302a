/*
 * Renders the article detail destination. It reads the "id" argument from the back stack entry,
 * gets an ArticleViewModel keyed by that id from the current ViewModelStoreOwner, and hands its
 * state and callbacks to ArticleScreen. Most callbacks forward to the view model through action
 * objects remembered per view model instance. The others drive the NavHostController: going back,
 * opening a related article or handling a house ad item. Going back runs through the view model's
 * continueWith before the stack is popped.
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
import app.article.ArticleScreen
import app.article.ArticleState
import app.article.ArticleViewModel
import app.core.AppContainer
import app.ui.components.HouseAdItem

internal class DetailRouteContent(
    private val controller: NavHostController,
    private val appContainer: AppContainer,
) {
    @Composable
    fun renderContent(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val argument = entry.arguments?.getString("id")
        // A missing argument becomes an empty string, which is then used both as the factory input
        // and as the view model key.
        val id: String = argument.orEmpty()
        val factory: ViewModelProvider.Factory = DetailViewModelFactory(
            appContainer,
            id,
        )
        // Fails fast when no ViewModelStoreOwner is present in the composition, rather than
        // creating an unscoped view model.
        val vmStoreOwner = androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner.current
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        // Uses the owner's default extras when it offers them and empty extras otherwise. The
        // factory below ignores extras either way.
        val extras = if (vmStoreOwner is androidx.lifecycle.HasDefaultViewModelProviderFactory)
            vmStoreOwner.defaultViewModelCreationExtras
        else
            androidx.lifecycle.viewmodel.CreationExtras.Empty
        // Keying by id gives different ids under the same owner separate view models, while
        // recomposing with the same id returns the existing instance.
        val vm: ArticleViewModel = viewModel(
            viewModelStoreOwner = vmStoreOwner,
            key = id,
            factory = factory,
            extras = extras,
        )
        val state: ArticleState = vm.state
        
        // The view model handles the back action first, then the back stack is popped
        val onBack: () -> Unit = { handleBackAction(vm, controller) }
        
        // remember(vm) keeps the same callback objects across recompositions until the view model
        // instance changes.
        val onLoad: () -> Unit = remember(vm) { DetailLoadAction(vm) }
        val onClaimReward: () -> Unit = remember(vm) { DetailClaimRewardAction(vm) }
        val onShowNative = remember(vm) { DetailShowNativeAction(vm) }
        // Not remembered, so a new lambda is created on every recomposition.
        val onNavEvent: (HouseAdItem) -> Unit = { action -> onNavEvent(controller, action) }
        val onToggleLike: () -> Unit = remember(vm) { DetailToggleLikeAction(vm) }
        val onClearMessage: () -> Unit = remember(vm) { DetailConsumeMessageAction(vm) }
        
        // Pushes a new article route on top of the current one, so going back returns to this
        // article.
        val onShowRelatedClick: ((String) -> Unit)? = { targetId -> navigateToId(controller, targetId) }
        
        
        ArticleScreen(
            state = state,
            onBack = onBack,
            onRetry = onLoad,
            onClaimReadReward = onClaimReward,
            onShowNative = onShowNative,
            onOpenHouseAd = onNavEvent,
            onToggleLike = onToggleLike,
            onConsumeMessage = onClearMessage,
            onOpenRelated = onShowRelatedClick,
        )
    }

    /**
     * Ignores modelClass and extras and always builds an ArticleViewModel for the captured id.
     */
    @Suppress("UNCHECKED_CAST")
    private class DetailViewModelFactory(
        private val appContainer: AppContainer,
        private val id: String,
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(
            modelClass: Class<T>,
            extras: CreationExtras,
        ): T = ArticleViewModel(appContainer, id) as T
    }

    private companion object {
        private fun navigateToId(
            controller: NavHostController,
            id: String,
        ) {
            controller.navigate(
                route = Routes.articleRoute(id),
            )
        }

        private fun handleBackAction(
            viewModel: ArticleViewModel,
            controller: NavHostController,
        ) {
            // The pop happens only inside the block given to continueWith, so whether and when the
            // screen closes depends on the view model running it.
            viewModel.continueWith { popBackStack(controller) }
        }

        private fun popBackStack(controller: NavHostController) {
            controller.popBackStack()
        }

        /**
         * Forwards the house ad item and the controller to handleNavAction.
         */
        private fun onNavEvent(
            controller: NavHostController,
            action: HouseAdItem,
        ) {
            handleNavAction(controller, action)
        }
    }
}
