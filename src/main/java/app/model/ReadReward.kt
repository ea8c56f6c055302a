/*
 * Describes whether reading an entry can earn a reward and the token needed to claim it. canClaim
 * combines the flags and the token.
 */
package app.model

import org.json.JSONObject

data class ReadReward(
	val enabled: Boolean,
	val claimed: Boolean,
	val remainSec: Int,
	val readToken: String?,
	val minStaySec: Int
) {

	/**
	 * For example, enabled=true, claimed=false with a token "abc" gives true. A null or blank
	 * token, or claimed=true, gives false.
	 */
	fun canClaim(): Boolean = enabled && !claimed && !readToken.isNullOrBlank()

	companion object {

		// A null object returns the shared EMPTY instance instead of a new one.
		fun fromJson(json: JSONObject?): ReadReward =
			if (json == null) EMPTY else ReadReward(
				JsonHelper.getBoolean(json, "enabled", false),
				JsonHelper.getBoolean(json, "claimed", false),
				JsonHelper.getInt(json, "remain_sec", 0),
				JsonHelper.optNonBlankString(json, "read_token"),
				JsonHelper.getInt(json, "min_stay_sec", 0)
			)

		// Everything is off here and the token is null, so canClaim is false.
		val EMPTY: ReadReward = ReadReward(false, false, 0, null, 0)
	}

}
