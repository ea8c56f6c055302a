/*
 * Immutable screen state for invite, phone binding and application flags; it starts loading, with
 * no invite and an empty site name.
 */
package app.invite

import app.model.InviteMe

data class InviteState(
    val loading: Boolean = true,
    val invite: InviteMe? = null,
    val phoneBound: Boolean = false,
    val applying: Boolean = false,
    val phoneRequired: Boolean = false,
    val blocked: Boolean = false,
    val siteName: String = "",
    val error: String? = null,
    val message: String? = null,
)
