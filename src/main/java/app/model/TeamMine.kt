/*
 * Holds the current user's own membership in a team.
 */
package app.model

import org.json.JSONObject

data class TeamMine(
	val role: String,
	val roleLabel: String,
	val contributedTotal: Int,
	val joinedAt: String?
) {

	companion object {

		/**
		 * role and role_label become empty strings when missing, and contributed_total falls back
		 * to 0.
		 */
		fun fromJson(json: JSONObject): TeamMine =
			TeamMine(
				json.optString("role"),
				json.optString("role_label"),
				JsonHelper.getInt(json, "contributed_total", 0),
				JsonHelper.optNonBlankString(json, "joined_at")
			)
	}

}
