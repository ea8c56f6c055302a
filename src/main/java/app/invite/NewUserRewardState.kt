/*
 * Immutable screen state for the invite-code claim. loading starts true, so the first frame shows
 * progress.
 */
package app.invite

import app.model.NewUserReward

data class NewUserRewardState(
    val loading: Boolean = true,
    val reward: NewUserReward? = null,
    val code: String = "",
    val claiming: Boolean = false,
    val confirmClaim: Boolean = false,
    val credited: Int? = null,
    val error: String? = null,
    val message: String? = null
)
