/*
 * Holds one day cell of the sign-in calendar, parsed from JSON with empty-text, zero and false
 * fallbacks. It exposes two checks on the raw status string.
 */
package app.model

import org.json.JSONObject

data class SignInDay(
    val date: String,
    val day: Int,
    val status: String,
    val rewardCoin: Int,
    val continuousDays: Int,
    val canMakeup: Boolean,
    val canSign: Boolean
) {
    /**
     * Both checks are exact string matches. A day marked today is not counted as signed, and a
     * missing status leaves both checks false.
     */
    val isSigned : Boolean
        get() = status == "signed"
    val isToday : Boolean
        get() = status == "today"

    companion object {
        /**
         * Both action flags fall back to false, so a day without can_sign or can_makeup offers no
         * action.
         */
        fun parse(json: JSONObject): SignInDay {
            val date = JsonHelper.optStringLenient(json, "date").orEmpty()
            val day = JsonHelper.getInt(json, "day", 0)
            val status = JsonHelper.optStringLenient(json, "status").orEmpty()
            val rewardCoin = JsonHelper.getInt(json, "reward_coin", 0)
            val continuousDays = JsonHelper.getInt(json, "continuous_days", 0)
            val canMakeup = JsonHelper.getBoolean(json, "can_makeup", false)
            val canSign = JsonHelper.getBoolean(json, "can_sign", false)
            return SignInDay(
                date = date,
                day = day,
                status = status,
                rewardCoin = rewardCoin,
                continuousDays = continuousDays,
                canMakeup = canMakeup,
                canSign = canSign
            )
        }
    }
}
