/*
 * Keeps the enrollment detail screen's state and loads the enrollment from the task service as
 * soon as the view model is created. Cancelling calls the service and, on success, runs load again
 * so the detail is fetched anew. Each path ends with loading cleared, either with the new detail
 * or with a readable error.
 */
package app.ui.task

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result

class RewardViewModel(
    private val container: AppContainer,
    private val enrollmentId: String,
) : ViewModel() {

    /**
     * Compose state, so any composable reading state recomposes when the snapshot is replaced.
     */
    private val _state = mutableStateOf(EnrollmentDetailState())
    val state: EnrollmentDetailState
        get() = _state.value

    init {
        load()
    }

    fun load() {
        // Loading is set before the coroutine starts, so cancel's loading guard sees it
        // immediately.
        updateState(state.copy(loading = true, error = null))
        viewModelScope.launch {
            // state is read again after the call returns, so the copy builds on the latest
            // snapshot.
            when (val result = container.taskService.getEnrollment(enrollmentId)) {
                is Result.Ok -> updateState(state.copy(loading = false, detail = result.value))
                is Result.Err -> updateState(
                    state.copy(
                        loading = false,
                        error = ErrorMessages.toMessage(result.error),
                    )
                )
            }
        }
    }

    // Cancels the enrollment and reloads it on success.
    fun cancel() {
        // Stops a second request while a load or cancel is still running.
        if (state.loading) return
        val detail = state.detail ?: return
        if (!detail.isCancellable()) return
        updateState(state.copy(loading = true, error = null))
        viewModelScope.launch {
            // On success, load keeps loading true until the reload finishes.
            when (val result = container.taskService.cancelEnrollment(enrollmentId)) {
                is Result.Ok -> load()
                is Result.Err -> updateState(state.copy(loading = false, error = ErrorMessages.toMessage(result.error)))
            }
        }
    }

    private fun updateState(s: EnrollmentDetailState) {
        _state.value = s
    }
}
