/*
 * Describes one withdrawal amount option with its daily limit and today's remaining count, parsed
 * from JSON.
 */
package app.model

import org.json.JSONObject

data class WithdrawTier(
    val amountFen: Int,
    val dailyTimes: Int,
    val remainingToday: Int
) {
    /**
     * Zero or a negative count both mark the tier used up, e.g. remainingToday 0 gives true.
     */
    val isExhausted: Boolean get() = remainingToday <= 0

    companion object {
        fun fromJson(json: JSONObject): WithdrawTier = WithdrawTier(
            amountFen = JsonHelper.getInt(json, "amount_fen", 0),
            dailyTimes = JsonHelper.getInt(json, "daily_times", 0),
            remainingToday = JsonHelper.getInt(json, "remaining_today", 0)
        )
    }
}
