/*
 * Describes the current sign-in state read from JSON, including the streak, today's and tomorrow's
 * rewards, makeup days and an integer ladder list built by parseLadder.
 */
package app.model

import org.json.JSONObject

data class SignInStatus(
    val signedToday: Boolean,
    val continuousDays: Int,
    val todayReward: Int,
    val tomorrowReward: Int,
    val makeupDays: Int,
    val ladder: List<Int>,
) {
    companion object {
        /**
         * A null object gives signedToday false, zero counts and an empty ladder.
         */
        fun fromJson(obj: JSONObject?): SignInStatus = SignInStatus(
            signedToday = JsonHelper.getBoolean(obj, "signed_today", false),
            continuousDays = JsonHelper.getInt(obj, "continuous_days", 0),
            todayReward = JsonHelper.getInt(obj, "today_reward", 0),
            tomorrowReward = JsonHelper.getInt(obj, "tomorrow_reward", 0),
            makeupDays = JsonHelper.getInt(obj, "makeup_days", 0),
            ladder = parseLadder(obj),
        )

        /**
         * Unlike getInt, booleans and unparsable strings are skipped rather than defaulted, so
         * [10, "20", "x", true] gives [10, 20]. Decimals truncate.
         */
        fun parseLadder(obj: JSONObject?): List<Int> {
            val array = JsonHelper.optJsonArray(obj, "ladder") ?: return emptyList()
            return buildList {
                for (i in 0 until array.length()) {
                    when (val v = array.opt(i)) {
                        is Number -> add(v.toInt())
                        is String -> v.trim().toIntOrNull()?.let { add(it) }
                    }
                }
            }
        }
    }
}
