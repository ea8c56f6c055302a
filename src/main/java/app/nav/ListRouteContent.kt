/*
 * Hosts the feedback list destination. It gets a list view model built from the container,
 * refreshes it each time the destination resumes, and maps the list screen's callbacks onto
 * view-model actions or navigation. Opening a new entry goes to the form with restoreState, which
 * pairs with the form route saving its state when popped. Opening an item pushes its detail on top
 * of the list.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.feedback.FeedbackListScreen
import app.feedback.FeedbackViewModel2

internal class ListRouteContent(
    private val controller: NavHostController,
    private val container: AppContainer,
) {
    @Composable
    fun renderContent(
        scope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // The factory always builds FeedbackViewModel2, whatever class is asked for. The viewModel
        // call below requests only that type, so the cast holds.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return FeedbackViewModel2(container) as T
            }
        }
        val vm: FeedbackViewModel2 = viewModel(factory = factory)
        // ON_RESUME fires when the list is first shown and again on each return to it, for example
        // after Back from the form or a detail.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            refreshIfIdle(vm)
        }
        FeedbackListScreen(
            state = vm.state,
            onRefresh = vm::refresh,
            onSelectFilter = vm::loadFirstPage,
            onLoadMore = vm::loadMore,
            onOpenNew = { navigateToFeedbackNew(controller) },
            onOpenDetail = { id -> navigateToDetail(controller, id) },
            onConsumeMessage = vm::reset,
            onBack = { popBackStackAction(controller) },
        )
    }

    companion object {
        // Reloads on resume unless a load is already running.
        private fun refreshIfIdle(vm: FeedbackViewModel2) {
            // The loading flag is read at resume time. While a load is in flight, this resume's
            // refresh is skipped, not queued.
            if (!vm.state.loading) {
                vm.refresh()
            }
        }

        private fun navigateToFeedbackNew(controller: NavHostController) {
            // Restores state saved when feedbackNew was popped with saveState. With nothing saved,
            // a fresh form opens.
            controller.navigate("feedbackNew") {
                restoreState = true
            }
        }

        private fun navigateToDetail(controller: NavHostController, id: String) {
            // The detail is pushed without popping, so Back returns here and the resume hook
            // refreshes the list.
            controller.navigate(Routes.feedbackRoute(id))
        }

        private fun popBackStackAction(controller: NavHostController) {
            controller.popBackStack()
        }

    }
}
