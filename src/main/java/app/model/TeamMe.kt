/*
 * Describes the current user's team situation: whether the feature is on, the user's state,
 * config, team, own membership and balance.
 */
package app.model

import org.json.JSONObject

data class TeamMe(
    val enabled: Boolean,
    val state: String,
    val config: TeamConfig,
    val team: TeamInfo?,
    val my: TeamMine?,
    val balance: Int?
) {
    /**
     * Only the states member and leader count as joined, so the none default is not joined.
     */
    val isJoined: Boolean
        get() = state == "member" || state == "leader"

    val isLeader: Boolean
        get() = state == "leader"

    companion object {
        fun fromJson(json: JSONObject): TeamMe {
            // config is always built, from an empty object when absent; team and my stay null when
            // their keys hold no JSON object, since optJSONObject then returns null.
            return TeamMe(
                enabled = JsonHelper.getBoolean(json, "enabled", false),
                state = json.optString("state", "none"),
                config = TeamConfig.fromJson(json.optJSONObject("config") ?: JSONObject()),
                team = json.optJSONObject("team")?.let(TeamInfo::fromJson),
                my = json.optJSONObject("my")?.let(TeamMine::fromJson),
                balance = JsonHelper.optIntOrNull(json, "balance")
            )
        }
    }
}
