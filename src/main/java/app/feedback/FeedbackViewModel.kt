/*
 * Loads one feedback ticket by id into Compose-observable state, posts replies to it and uploads
 * picked images. Construction starts the first load. Loading, replying and uploading run as
 * coroutines in viewModelScope, and loading and replying write their results back by copying the
 * single state object, so observers see each change. A successful reply replaces the ticket detail
 * with the server's response and bumps sentTick.
 */
package app.feedback

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val container: AppContainer, private val ticketId: String) : ViewModel() {
    var state by mutableStateOf(FeedbackDetailState())
        private set

    init {
        refreshTicket()
    }

    fun clearError() {
        state = state.copy(sendError = null)
    }

    private suspend fun loadTicket() {
        when (val result = container.feedbackRepository.fetchFeedback(ticketId)) {
            is Result.Ok ->
                state = state.copy(loading = false, detail = result.value, error = null)
            is Result.Err ->
                state = state.copy(
                    loading = false,
                    error = ErrorMessages.toMessage(result.error),
                    errorCode = result.error.code,
                )
        }
    }

    fun refreshTicket() {
        // Clears the old error before loading, but keeps the old detail until the new result
        // replaces it.
        state = state.copy(loading = true, error = null)
        viewModelScope.launch { loadTicket() }
    }

    fun sendReply(body: String, images: List<String>) {
        // Ignores a second call while a reply is in flight, so the same reply is not posted twice.
        if (state.sending) return
        state = state.copy(sending = true, sendError = null)
        viewModelScope.launch {
            // On success the returned ticket becomes the detail and sentTick goes from, say, 0 to
            // 1, giving a value that changes on every successful send even when the detail looks
            // the same.
            when (val result = container.feedbackRepository.replyFeedback(ticketId, body, images)) {
                is Result.Ok ->
                    state = state.copy(
                        sending = false,
                        detail = result.value,
                        sentTick = state.sentTick + 1,
                    )
                is Result.Err ->
                    state = state.copy(
                        sending = false,
                        sendError = ErrorMessages.toMessage(result.error),
                    )
            }
        }
    }

    /**
     * Compresses the picked image on the IO dispatcher, then uploads the bytes. Returns the
     * repository's value on success, and null if either loading or uploading fails.
     */
    suspend fun readAttachment(context: Context, uri: Uri): String? {
        val bytes = withContext(Dispatchers.IO) {
            BitmapLoader.loadCompressedBytes(context, uri)
        } ?: return null
        return when (val result = container.feedbackRepository.uploadImage(bytes)) {
            is Result.Ok -> result.value
            is Result.Err -> null
        }
    }
}
