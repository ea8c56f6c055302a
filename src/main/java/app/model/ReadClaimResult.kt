/*
 * Holds the server's answer to a read-reward claim. A null or partial JSON object yields false
 * flags and an amount of 0.
 */
package app.model

import org.json.JSONObject

data class ReadClaimResult(
	val granted: Boolean,
	val amount: Int,
	val duplicated: Boolean
) {

	companion object {

		fun fromJson(json: JSONObject?): ReadClaimResult =
			ReadClaimResult(
				JsonHelper.getBoolean(json, "granted", false),
				JsonHelper.getInt(json, "amount", 0),
				JsonHelper.getBoolean(json, "duplicated", false)
			)
	}

}
