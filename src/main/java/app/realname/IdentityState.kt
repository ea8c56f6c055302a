/*
 * Immutable snapshot of the real-name screen: loaded identity, phone binding, form inputs, and
 * progress, error and message flags.
 */
package app.realname

import app.model.MeRealName

data class IdentityState(
    val loading: Boolean = true,
    val identity: MeRealName = MeRealName(),
    val phoneBound: Boolean = false,
    val name: String = "",
    val idCard: String = "",
    val consent: Boolean = false,
    val submitting: Boolean = false,
    val error: String? = null,
    val message: String? = null
)
