/*
 * Detail screen state; starts loading, with no detail or error.
 */
package app.ui.messages

import app.model.ContentMessageDetail

data class MessageDetailState(
    val loading: Boolean = true,
    val detail: ContentMessageDetail? = null,
    val error: String? = null,
)
