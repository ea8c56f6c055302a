/*
 * Drives the new-feedback form. It fetches categories on creation, holds the chosen category and
 * the message text, uploads up to three screenshots in the background, and then submits the
 * feedback. Each change copies the current FeedbackNewState and passes it to setState, so
 * coroutines that resume later build on the newest value.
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

class FeedbackViewModel3(private val container: AppContainer) : ViewModel() {
    /**
     * Compose observes this; only setState assigns it.
     */
    var state: FeedbackNewState by mutableStateOf(FeedbackNewState())
        private set

    init {
        // Categories are fetched once here, and loadCategories stays public so the screen can
        // retry after an error.
        loadCategories()
    }

    fun setCategory(code: String) = setState(state.copy(selectedCode = code))
    /**
     * Longer input is cut, not rejected: a pasted 600-character text keeps its first 550
     * characters.
     */
    fun setMessage(value: String) = setState(state.copy(content = value.take(550)))
    /**
     * The error field is shared by category loading, uploads and submission, so this clears
     * whichever one set it.
     */
    fun clearSendError() = setState(state.copy(error = null))

    fun removeItem(id: String) {
        setState(state.copy(shots = state.shots.filterNot { it.id == id }))
    }

    fun addScreenshot(context: Context, uri: Uri) {
        // At most three screenshots that have not failed
        if (state.shots.count { !it.failed } >= 3) return

        // The placeholder is added before any bytes load, so the list shows the shot as uploading
        // at once.
        val id = "shot-${System.currentTimeMillis()}"
        setState(state.copy(shots = state.shots + FeedbackShot(id, uploading = true)))
        viewModelScope.launch {
            val bytes = withContext(Dispatchers.IO) {
                BitmapLoader.loadCompressedBytes(context, uri)
            }
            // A screenshot that could not be loaded or compressed is marked failed without setting
            // an error message.
            if (bytes == null) {
                setItemFailed(id, true)
                return@launch
            }
            when (val result = container.feedbackRepository.uploadImage(bytes)) {
                is Result.Ok -> setState(
                    state.copy(shots = state.shots.map {
                        // The shot is matched by id against the state read after the upload
                        // finishes, so edits made meanwhile are kept, and a shot removed meanwhile
                        // is simply not found.
                        if (it.id == id) it.copy(path = result.value, uploading = false) else it
                    })
                )
                is Result.Err -> {
                    setItemFailed(id, true)
                    setState(state.copy(error = ErrorMessages.toMessage(result.error)))
                }
            }
        }
    }

    fun submit() {
        if (!state.canSubmit) return
        // With no category selected it returns without setting submitting.
        val code = state.selectedCode ?: return
        setState(state.copy(submitting = true, error = null))
        viewModelScope.launch {
            val text = state.content.trim()
            // mapNotNull drops every shot whose path is still null, so only screenshots whose
            // upload succeeded are attached.
            val files = state.shots.mapNotNull { it.path }
            when (val result = container.feedbackRepository.createFeedback(code, text, files)) {
                is Result.Ok -> setState(state.copy(submitting = false, created = result.value))
                is Result.Err -> setState(
                    state.copy(submitting = false, error = ErrorMessages.toMessage(result.error))
                )
            }
        }
    }

    fun loadCategories() {
        setState(state.copy(loadingCategories = true, error = null))
        viewModelScope.launch {
            when (val result = container.feedbackRepository.fetchFeedbackCategories()) {
                is Result.Ok -> setState(
                    state.copy(
                        loadingCategories = false,
                        categories = result.value,
                        selectedCode = state.selectedCode ?: result.value.firstOrNull()?.code
                    )
                )
                is Result.Err -> setState(
                    state.copy(loadingCategories = false, error = ErrorMessages.toMessage(result.error))
                )
            }
        }
    }

    private fun setItemFailed(id: String, failed: Boolean) =
        setState(state.copy(shots = state.shots.map {
            // Clearing uploading here stops the shot being shown as in progress.
            if (it.id == id) it.copy(uploading = false, failed = failed) else it
        }))

    /**
     * Every update replaces the whole state so Compose sees one new value.
     */
    // A JVM name of its own: the private setter of state is already setState.
    @JvmName("applyState")
    private fun setState(newState: FeedbackNewState) = run { state = newState }
}
