/*
 * Renders the message at an index as a bubble, with image taps going through a
 * CategorySelectAction so the tapped message and index reach the shared viewer state.
 */
package app.feedback

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.model.FeedbackMessage

class IndexedItemContent(
    private val items: List<FeedbackMessage>,
    private val state: MutableState<Pair<FeedbackMessage, Int>?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        val action = CategorySelectAction(message, state)
        renderMessageBubble(
            message = message,
            onImageTap = action::onIndexSelected,
        )
    }
}
