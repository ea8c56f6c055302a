/*
 * Immutable state for the feedback detail screen; it starts out loading, with no detail and no
 * errors.
 */
package app.feedback

import app.model.FeedbackTicketDetail

data class FeedbackDetailState(
    val loading: Boolean = true,
    val detail: FeedbackTicketDetail? = null,
    val error: String? = null,
    val errorCode: Int? = null,
    val sendError: String? = null,
    val sending: Boolean = false,
    val sentTick: Int = 0
)
