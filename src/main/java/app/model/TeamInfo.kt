/*
 * Parses a team's number, name, status, size limits and formation state from one JSON object.
 */
package app.model

import org.json.JSONObject

data class TeamInfo(
    val teamNo: String,
    val name: String,
    val status: String,
    val statusLabel: String,
    val memberCount: Int,
    val formSize: Int,
    val maxSize: Int,
    val formed: Boolean,
    val formedAt: String?
) {
    companion object {
        fun fromJson(json: JSONObject): TeamInfo {
            // String fields use optString and become empty when missing; the three counts fall
            // back to 0 and formed to false, and formedAt can be null.
            return TeamInfo(
                teamNo = json.optString("team_no"),
                name = json.optString("name"),
                status = json.optString("status"),
                statusLabel = json.optString("status_label"),
                memberCount = JsonHelper.getInt(json, "member_count", 0),
                formSize = JsonHelper.getInt(json, "form_size", 0),
                maxSize = JsonHelper.getInt(json, "max_size", 0),
                formed = JsonHelper.getBoolean(json, "formed", false),
                formedAt = JsonHelper.optNonBlankString(json, "formed_at")
            )
        }
    }
}
