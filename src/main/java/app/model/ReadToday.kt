/*
 * Holds today's count of read claims against the daily limit.
 */
package app.model

import org.json.JSONObject

data class ReadToday(
	val claimed: Int,
	val dailyLimit: Int
) {

	companion object {

		fun fromJson(json: JSONObject?): ReadToday? {
			// A null object gives null, not zero counts, so callers can tell the data is absent.
			if (json == null) return null
			return ReadToday(
				JsonHelper.getInt(json, "claimed", 0),
				JsonHelper.getInt(json, "daily_limit", 0)
			)
		}
	}

}
