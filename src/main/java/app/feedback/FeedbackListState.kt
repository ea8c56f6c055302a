/*
 * Immutable snapshot of the feedback list screen, covering paging position, loading flags, list
 * items, and error or message text.
 */
package app.feedback

import app.model.FeedbackTicket

data class FeedbackListState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val filterIndex: Int = 0,
    val items: List<FeedbackTicket> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    val error: String? = null,
    val message: String? = null,
)
