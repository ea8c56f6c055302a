/*
 * Shows the enrollments list for one navigation destination. A TaskDetailViewModel is built
 * through a factory that holds the AppContainer, and its state and methods become the
 * EnrollmentsScreen callbacks. Back, open-enrollment, tasks-tab and feedback actions go through
 * the NavHostController.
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
import app.ui.task.TaskDetailViewModel
import app.ui.task.EnrollmentsScreen

class OrdersScreenContent(
  private val container: AppContainer,
  private val navController: NavHostController,
) {
  @Composable
  operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
  ) {
    // viewModel returns the instance already stored for the current owner, so the factory runs
    // only the first time and later recompositions reuse that instance.
    val vm: TaskDetailViewModel = viewModel(factory = app.nav.OrdersScreenContent.OrdersViewModelFactory(container))
    // Cancelling is split in two: onRequestCancel only records the enrollment id on the view
    // model, and withdrawEnrollment runs later from onCancel.
    EnrollmentsScreen(
      state = vm.state,
      onBack = { navController.popBackStack() },
      onRefresh = vm::refresh,
      onLoadMore = vm::loadNextPage,
      onSelectFilter = vm::selectFilter,
      onRequestCancel = { vm.setEnrollmentId(it.id) },
      onOpenEnrollment = { navController.navigateSafe("enrollment/${it.id}") },
      onDismissCancelConfirm = vm::dismissDialog,
      onCancel = vm::withdrawEnrollment,
      onOpenTasks = { navigateTab(navController, "tasks") },
      onOpenFeedback = {
        navController.navigate("feedbackNew") {
          // Restores any state that was saved for the feedbackNew destination when it was popped
          // earlier.
          restoreState = true
        }
      },
      onConsumeMessage = vm::clearMessage,
      service = container.taskService,
    )
  }

  class OrdersViewModelFactory(
    private val container: AppContainer,
  ) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
      // Ignores modelClass and always builds a TaskDetailViewModel, so the unchecked cast holds
      // only for callers that ask for that class, as invoke does.
      return TaskDetailViewModel(container) as T
    }
  }
}
