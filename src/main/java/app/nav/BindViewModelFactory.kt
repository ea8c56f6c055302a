/*
 * Builds an EnrollmentDetailViewModel for the stored task id whatever class or extras are
 * requested, so the unchecked cast holds only when callers ask for that type.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import app.ui.task.EnrollmentDetailViewModel

@Suppress("UNCHECKED_CAST")
internal class BindViewModelFactory(
    private val appContainer: AppContainer,
    private val taskId: String,
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        EnrollmentDetailViewModel(appContainer, taskId) as T
}
