/*
 * Holds one task's detail screen state in a Compose state object and loads the task when created.
 * submit checks for a stored access token and then calls enrollTask. On success it opens the
 * enrolled sheet and reloads; on failure it shows either an error message or the bind wall. The
 * dismiss and clear methods each reset a single flag.
 */
package app.ui.task

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import kotlinx.coroutines.launch

class EnrollmentDetailViewModel(
    private val container: AppContainer,
    private val taskId: String
) : ViewModel() {

    private val _state = mutableStateOf(TaskDetailState())
    /**
     * Reads the current value each time, so copies made after a suspension start from the latest
     * state.
     */
    val state get() = _state.value

    init {
        loadDetail()
    }

    fun loadDetail() {
        // Keeps the previously loaded task while loading and clears only the old error.
        _state.value = state.copy(loading = true, error = null)
        viewModelScope.launch {
            val result = container.taskService.getTask(taskId)
            _state.value = when (result) {
                is Result.Ok -> state.copy(loading = false, task = result.value)
                is Result.Err -> state.copy(
                    loading = false,
                    error = ErrorMessages.toMessage(result.error)
                )
            }
        }
    }

    fun clearSubmitMsg() {
        _state.value = state.copy(message = null)
    }

    fun dismissBindWall() {
        _state.value = state.copy(bindWall = false)
    }

    fun dismissEnrolledSheet() {
        _state.value = state.copy(enrolledSheet = false)
    }

    fun submit() {
        // Ignores repeat taps while an enrollment request is in flight.
        if (state.submitting) return
        // Without a token no request is sent, and the bind wall is shown instead.
        if (container.storage.accessToken.isNullOrBlank()) {
            _state.value = state.copy(bindWall = true)
            return
        }

        _state.value = state.copy(submitting = true, message = null)
        viewModelScope.launch {
            when (val result = container.taskService.enrollTask(taskId)) {
                is Result.Ok -> {
                    _state.value = state.copy(submitting = false, enrolledSheet = true)
                    loadDetail()
                }
                is Result.Err -> {
                    // Server code 20008 shows the bind wall instead of a message
                    val needBind = result.error.code == 20008
                    _state.value = state.copy(
                        submitting = false,
                        message = if (needBind) null else ErrorMessages.toMessage(result.error),
                        bindWall = needBind
                    )
                }
            }
        }
    }

    fun onBindWallDismissed() {
        // Acts only when the wall was open and a token now exists; otherwise the wall flag is left
        // as it is.
        if (!state.bindWall) return
        val authed = !container.storage.accessToken.isNullOrBlank()
        if (!authed) return
        _state.value = state.copy(bindWall = false)
        loadDetail()
    }

    companion object
}
