/*
 * Builds an encyclopedia detail from one JSON object: the entry fields, body, liked flag and a
 * nested read_reward object.
 */
package app.model

import org.json.JSONObject

data class EncyclopediaDetail(
    val entry: EncyclopediaEntry,
    val body: String,
    val liked: Boolean,
    val readReward: ReadReward
) {
    companion object {
        fun fromJson(obj: JSONObject?): EncyclopediaDetail {
            // The entry is parsed from the same object as the body, so its fields sit at the top
            // level; the empty-object substitute is used only for that parse.
            val entryJson = obj ?: JSONObject()
            return EncyclopediaDetail(
                entry = EncyclopediaEntry.fromJson(entryJson),
                body = JsonHelper.optStringLenient(obj, "body").orEmpty(),
                liked = JsonHelper.getBoolean(obj, "liked", false),
                readReward = ReadReward.fromJson(JsonHelper.optJsonObject(obj, "read_reward"))
            )
        }
    }
}
