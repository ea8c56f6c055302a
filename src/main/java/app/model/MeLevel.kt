/*
 * Parses a user level from JSON and returns null when there is no object or no readable level, so
 * callers can treat null as no level.
 */
package app.model

import org.json.JSONObject

/**
 * 用户等级
 * 缺少 level 字段时解析结果为 null
 */
data class MeLevel(
    val level: Int,
    val name: String,
    val minEarned: Int,
    val next: MeLevelNext?
) {
    companion object {
        fun parse(json: JSONObject?): MeLevel? {
            if (json == null) return null
            // The Elvis return stops here: {"name":"A"} gives null even though name is present.
            val levelInt = JsonHelper.optIntOrNull(json, "level") ?: return null
            return MeLevel(
                level = levelInt,
                name = JsonHelper.optStringLenient(json, "name").orEmpty(),
                minEarned = JsonHelper.getInt(json, "min_earned", 0),
                next = JsonHelper.optJsonObject(json, "next")
                    ?.let { MeLevelNext.parse(it) }
            )
        }
    }
}
