package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.core.AppContainer
import app.ui.task.TaskDetailViewModel
import app.ui.task.enrollmentsScreen

/**
 * Composable body of the orders destination, wiring the enrollments screen to a
 * TaskDetailViewModel scoped to this back stack entry.
 */
class OrdersScreenContent(
  private val container: AppContainer,
  private val navController: NavHostController,
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
  override operator fun invoke(
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
    composer: Composer,
    `$changed`: Int,
  ) {
    if (isTraceInProgress()) {
      traceEventStart(-1443040565, `$changed`, -1, "com.ad.app.nav.AppNav.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AppNav.kt:703)")
    }
    // The factory is consulted only when no TaskDetailViewModel exists yet for this entry; later
    // recompositions reuse the stored one.
    val vm: TaskDetailViewModel = viewModel(factory = app.nav.OrdersScreenContent.OrdersViewModelFactory(container))
    enrollmentsScreen(
      state = vm.state,
      onBack = { navController.popBackStack() },
      onRetry = vm::refresh,
      onLoadMore = vm::loadMore,
      onSelectPage = vm::selectFilter,
      onRequestCancel = vm::requestCancel,
      onDismissCancel = vm::dismissCancelConfirm,
      onConfirmCancel = vm::cancel,
      onBackToOrders = { navigateToTab(navController, "tasks") },
      onOpenFeedbackNew = {
        navController.navigate("feedbackNew") {
          // Restores any saved state of the feedback destination instead of opening it fresh.
          restoreState = true
        }
      },
      onConsumeResultMessage = vm::consumeMessage,
      postRepository = container.postRepository,
      composer = composer,
      `$changed` = 0,
      `$changed1` = 0,
      `$default` = 4096,
    )
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }

  /**
   * Always builds a TaskDetailViewModel regardless of modelClass; requesting another type here
   * fails at the cast site.
   */
  class OrdersViewModelFactory(
    private val container: AppContainer,
  ) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
      return TaskDetailViewModel(container) as T
    }
  }
}
