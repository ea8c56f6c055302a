/*
 * Builds a reply summary from JSON: a missing body becomes an empty string, images come from a
 * string list, and created_at stays null unless it is non-blank.
 */
package app.model

import org.json.JSONObject

/**
 * 工单回复摘要；[images] 为图片列表。
 */
data class FeedbackReplyRef(
    val body: String,
    val images: List<String>,
    val createdAt: String?,
) {
    companion object {
        fun parse(json: JSONObject): FeedbackReplyRef = FeedbackReplyRef(
            body = json.optStringLenient("body").orEmpty(),
            images = json.getStringList("images"),
            createdAt = json.optNonBlankString("created_at"),
        )
    }
}
