/*
 * Holds a like state and count parsed from the liked and like_count JSON fields, defaulting to
 * false and 0.
 */
package app.model

import org.json.JSONObject

data class LikeResult(
    val liked: Boolean,
    val likeCount: Int
) {
    companion object LikeResultParser {
        fun parse(json: JSONObject?): LikeResult {
            return LikeResult(
                liked = JsonHelper.getBoolean(json, "liked", false),
                likeCount = JsonHelper.getInt(json, "like_count", 0)
            )
        }
    }
}
