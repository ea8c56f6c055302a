/*
 * Shows the invite detail screen for a navigation destination and connects it to an
 * InviteDetailViewModel built from the app container. Content gets the view model through a
 * private factory and passes its state to InviteDetailScreen. Retry and load-more go to the view
 * model's loading methods. Back pops the controller's stack, and opening an invite navigates to
 * the "invite" route.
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
import app.invite.InviteDetailViewModel
import app.invite.InviteDetailScreen

class InviteScreenEntry(
    private val controller: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // viewModel calls the factory only when the store holds no InviteDetailViewModel yet, so
        // recomposition keeps the same instance and its loaded pages.
        val factory = InviteViewModelFactory(container)
        val detailViewModel: InviteDetailViewModel =
            viewModel(InviteDetailViewModel::class, factory = factory)
        val detailState = detailViewModel.state
        InviteDetailScreen(
            state = detailState,
            onBack = {
                controller.popBackStack()
            },
            onRetry = detailViewModel::loadInitialState,
            onLoadMore = detailViewModel::loadMore,
            onOpenInvite = {
                controller.navigate("invite")
            },
        )
    }

    // Builds the view model with the app container, ignoring the requested class.
    private class InviteViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // The cast is sound only because the single caller requests InviteDetailViewModel.
            @Suppress("UNCHECKED_CAST")
            return InviteDetailViewModel(container) as T
        }
    }
}
