/*
 * Immutable snapshot of the invite detail screen: the invite, loaded invitees, last loaded page
 * number, paging flags and an error message.
 */
package app.invite

import app.model.InviteeDetail
import app.model.InviteMe

data class InviteDetailState(
    val loading: Boolean = true,
    val invite: InviteMe? = null,
    val invitees: List<InviteeDetail> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    val error: String? = null,
)
