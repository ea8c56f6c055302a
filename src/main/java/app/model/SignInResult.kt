/*
 * Carries the outcome of a sign-in request parsed from JSON: whether sign-in was already done, the
 * streak length, the coin reward and the balances.
 */
package app.model

import org.json.JSONObject

data class SignInResult(
    val already: Boolean,
    val continuousDays: Int,
    val rewardCoin: Int,
    val balanceAfter: Int,
    val tomorrowReward: Int,
) {
    companion object {
        /**
         * A null object is accepted and yields already false with every count at 0.
         */
        fun fromJson(obj: JSONObject?): SignInResult = SignInResult(
            already = JsonHelper.getBoolean(obj, "already", false),
            continuousDays = JsonHelper.getInt(obj, "continuous_days", 0),
            rewardCoin = JsonHelper.getInt(obj, "reward_coin", 0),
            balanceAfter = JsonHelper.getInt(obj, "balance_after", 0),
            tomorrowReward = JsonHelper.getInt(obj, "tomorrow_reward", 0),
        )
    }
}
