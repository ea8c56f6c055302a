/*
 * Wraps a ticket detail and its retry callback as a lazy-list item that draws the ticket head
 * through renderTicketHead.
 */
package app.feedback

import app.model.FeedbackTicketDetail
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class FeedbackDetailItem(
    private val ticket: FeedbackTicketDetail,
    private val onRetry: () -> Unit,
) {
    @Composable
    fun renderContent(scope: LazyItemScope) = renderTicketHead(ticket = ticket, onRetry = onRetry)
}
