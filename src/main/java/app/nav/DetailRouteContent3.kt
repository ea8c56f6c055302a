/*
 * Renders the enrollment detail destination. It reads the "id" argument from the back stack entry
 * and obtains a RewardViewModel keyed by that id. It then wires the screen's callbacks to
 * view-model actions or to navigation on the held controller.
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
import app.nav.Routes
import app.ui.task.RewardViewModel
import app.ui.task.EnrollmentDetailScreen

internal class DetailRouteContent3(
    private val container: AppContainer,
    private val controller: NavHostController
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A missing arguments bundle or id falls back to an empty string rather than failing.
        val enrollmentId = entry.arguments?.getString("id").orEmpty()
        val vm = detailVmBinding(enrollmentId, container)
        EnrollmentDetailScreen(
            state = vm.state,
            onBack = ::goBack,
            onRetry = vm::load,
            service = container.taskService,
            onOpenTask = ::navigateToCategory,
            onCancel = vm::cancel
        )
    }

    @Composable
    private fun detailVmBinding(enrollmentId: String, container: AppContainer): RewardViewModel {
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                @Suppress("UNCHECKED_CAST")
                return RewardViewModel(container, enrollmentId) as T
            }
        }
        // Keying by enrollmentId gives each enrollment its own RewardViewModel in the owner's
        // store. The factory runs only when no instance exists under that key, so the id passed to
        // the constructor stays fixed for that key.
        val vm = viewModel<RewardViewModel>(key = enrollmentId, factory = factory)
        return vm
    }

    private fun goBack() {
        controller.popBackStack()
    }

    private fun navigateToCategory(categoryId: String) {
        controller.navigate(Routes.taskRoute(categoryId))
    }
}
