/*
 * Parses a team lookup result, including whether the team exists, whether it can be joined, why
 * not, and the team details, and maps the reason code to display text.
 */
package app.model

import org.json.JSONObject

/**
 * 团队预览信息。
 * - reason 给出不能加入的原因（dissolved/full 等）。
 */
data class TeamPeek(
    val found: Boolean,
    val canJoin: Boolean,
    val reason: String?,
    val team: TeamInfo?
) {
    /** 把 reason 转为玩家友好的中文文案；reason 为 null 时返回 null。 */
    fun describeReason(): String? {
        val r = reason ?: return null
        // Reasons outside the three listed codes still produce a generic message rather than null.
        return when (r) {
            "dissolved" -> "该团队已解散，不能再加入"
            "full" -> "该团队已满员，换个团队试试"
            "not_found" -> "没找到这个团队，检查一下编号"
            else -> "暂时加不进这个团队"
        }
    }

    companion object {
        /**
         * team is built only when "team" is a JSON object; otherwise it is null. found and canJoin
         * default to false.
         */
        fun parse(json: JSONObject): TeamPeek = TeamPeek(
            found = JsonHelper.getBoolean(json, "found", false),
            canJoin = JsonHelper.getBoolean(json, "can_join", false),
            reason = JsonHelper.optNonBlankString(json, "reason"),
            team = json.optJSONObject("team")?.let { TeamInfo.fromJson(it) }
        )
    }
}
