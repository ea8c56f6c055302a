/*
 * Builds the check-in view model from the shared app container for the lifecycle view-model
 * provider.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.checkin.CheckInViewModel
import app.core.AppContainer

/**
 * 签到 ViewModel 工厂
 */
class CalendarViewModelFactory(
    private val container: AppContainer
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The requested class and extras are ignored: each call creates a new CheckInViewModel and
        // casts it to T.
        return CheckInViewModel(container) as T
    }
}
