/*
 * Describes the next user level. parse reads level, name, min_earned and gap, falling back to 0
 * for the numbers and to an empty string for the name.
 */
package app.model

import org.json.JSONObject

/** 下一等级摘要 */
data class MeLevelNext(
    val level: Int,
    val name: String,
    val minEarned: Int,
    val gap: Int
) {
    companion object {
        fun parse(json: JSONObject): MeLevelNext {
            return MeLevelNext(
                level = JsonHelper.getInt(json, "level", 0),
                name = JsonHelper.optStringLenient(json, "name") ?: "",
                minEarned = JsonHelper.getInt(json, "min_earned", 0),
                gap = JsonHelper.getInt(json, "gap", 0)
            )
        }
    }
}
