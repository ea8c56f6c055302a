/*
 * Snapshot of the message screen; by default it is loading, with no items, filters, selected code
 * or error.
 */
package app.ui.messages

import app.model.ContentMessage

public final data class MessagesState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val items: List<ContentMessage> = emptyList(),
    val filters: List<MessageFilter> = emptyList(),
    val selectedCode: String? = null,
    val error: String? = null
)
