/*
 * Binds one feedback message to a shared viewer state, and passes the pair of message and selected
 * image index to updateImageViewerState.
 */
package app.feedback

import app.model.FeedbackMessage
import androidx.compose.runtime.MutableState

class CategorySelectAction(
    private val message: FeedbackMessage,
    private val state: MutableState<Pair<FeedbackMessage, Int>?>,
) {
    fun onIndexSelected(index: Int) = updateImageViewerState(
        state = state,
        value = message to index,
    )
}
