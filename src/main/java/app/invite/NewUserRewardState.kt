package app.invite

import app.model.RewardInfo

/**
 * Defaults to loading so the screen starts in its spinner state before the first refresh finishes.
 */
data class NewUserRewardState(
    val loading: Boolean = true,
    val reward: RewardInfo? = null,
    val code: String = "",
    val claiming: Boolean = false,
    val confirmClaim: Boolean = false,
    val credited: Int? = null,
    val error: String? = null,
    val message: String? = null
)
