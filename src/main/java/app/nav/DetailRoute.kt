/*
 * Renders the check-in screen for one navigation destination. It gets a CheckInViewModel built by
 * CalendarViewModelFactory from the app container, reads its uiState and hands that state to
 * signInScreen. The back callback pops the controller's stack. Each other callback is an object
 * built from the view model and remembered with the view model as key, so recompositions reuse the
 * same instances until the view model changes.
 */
package app.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.checkin.CheckInViewModel
import app.checkin.signInScreen
import app.core.AppContainer

internal class DetailRoute(private val controller: NavHostController, private val container: AppContainer) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // viewModel() returns an existing instance from the current ViewModelStoreOwner, so the
        // factory runs only when none exists yet.
        val viewModel: CheckInViewModel = viewModel(factory = CalendarViewModelFactory(container))
        val state = viewModel.uiState
        signInScreen(
            state = state,
            onBack = { controller.popBackStack() },
            onRefresh = remember(viewModel) { CalendarRefreshRef(viewModel) },
            onSign = remember(viewModel) { SignRef(viewModel) },
            onMakeup = remember(viewModel) { MakeupRef(viewModel) },
            onShiftMonth = remember(viewModel) { ShiftMonthRef(viewModel) },
            onRetryCalendar = remember(viewModel) { RetryCalendarRef(viewModel) },
            onLoad = remember(viewModel) { LoadRef(viewModel) },
            onConsumeMessage = remember(viewModel) { ConsumeMessageRef(viewModel) }
        )
    }
}
