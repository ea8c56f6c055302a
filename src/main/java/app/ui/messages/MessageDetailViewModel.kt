/*
 * Fetches one message through the container's message API and exposes the outcome as Compose
 * state; creating the ViewModel starts the first fetch, and retries call load again.
 */
package app.ui.messages

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import kotlinx.coroutines.launch

class MessageDetailViewModel(
    private val container: AppContainer,
    private val messageId: String,
) : ViewModel() {
    var state by mutableStateOf(MessageDetailState())
        private set

    init {
        load()
    }

    fun load() {
        // Detail is kept across reloads and an error result leaves it untouched, so a failed retry
        // after success keeps the earlier content.
        state = state.copy(loading = true, error = null)
        viewModelScope.launch {
            when (val result = container.messageApi.fetchMessage(messageId)) {
                is Result.Ok -> state = state.copy(loading = false, detail = result.value, error = null)
                is Result.Err -> state = state.copy(loading = false, error = ErrorMessages.toMessage(result.error))
            }
        }
    }
}
