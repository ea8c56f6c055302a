/*
 * Holds one row of a team member list, with their role, contribution total and flags for having
 * left the team or being the current user.
 */
package app.model

import org.json.JSONObject

data class TeamMemberRow(
	val userId: String,
	val nickname: String?,
	val avatarUrl: String?,
	val role: String,
	val roleLabel: String,
	val contributedTotal: Int,
	val joinedAt: String?,
	val left: Boolean,
	val isMe: Boolean
) {

	companion object {

		/**
		 * user_id, role and role_label use JSONObject.optString directly, so a missing key gives
		 * an empty string rather than null. The contribution total defaults to 0 and both flags
		 * default to false.
		 */
		fun fromJson(json: JSONObject): TeamMemberRow =
			TeamMemberRow(
				json.optString("user_id"),
				JsonHelper.optNonBlankString(json, "nickname"),
				JsonHelper.optNonBlankString(json, "avatar_url"),
				json.optString("role"),
				json.optString("role_label"),
				JsonHelper.getInt(json, "contributed_total", 0),
				JsonHelper.optNonBlankString(json, "joined_at"),
				JsonHelper.getBoolean(json, "left", false),
				JsonHelper.getBoolean(json, "is_me", false)
			)
	}

}
