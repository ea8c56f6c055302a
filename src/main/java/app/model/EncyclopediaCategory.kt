/*
 * Turns one category JSON object into an immutable value with id, code, name and an entry count.
 */
package app.model

import org.json.JSONObject

data class EncyclopediaCategory(
    val id: String,
    val code: String,
    val name: String,
    val entryCount: Int
) {
    companion object {
        fun fromJson(json: JSONObject): EncyclopediaCategory {
            // orEmpty turns any null string result into an empty string, and entry_count passes 0
            // as the fallback to getInt.
            return EncyclopediaCategory(
                id = JsonHelper.optStringLenient(json, "id").orEmpty(),
                code = JsonHelper.optStringLenient(json, "code").orEmpty(),
                name = JsonHelper.optStringLenient(json, "name").orEmpty(),
                entryCount = JsonHelper.getInt(json, "entry_count", 0)
            )
        }
    }
}
