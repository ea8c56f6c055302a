/*
 * Builds a support ticket list entry from JSON. Category code and name come from a nested category
 * object, and the other fields come from top-level keys. Missing text fields become empty strings,
 * the image and message counts fall back to 0, and the timestamps stay null unless non-blank.
 * last_reply is parsed through FeedbackReplyRef only when that object is present.
 */
package app.model

import org.json.JSONObject

/**
 * 客服工单；[lastReply] 为可选的最新回复摘要。
 */
data class FeedbackTicket(
    val id: String,
    val categoryCode: String,
    val categoryName: String,
    val status: String,
    val statusLabel: String,
    val summary: String,
    val lastReply: FeedbackReplyRef?,
    val imageCount: Int,
    val messageCount: Int,
    val lastMessageAt: String?,
    val createdAt: String?,
) {
    companion object {
        fun parse(json: JSONObject): FeedbackTicket {
            // cat may be null; the helpers called on it are used without ?., so they accept a
            // nullable receiver.
            val cat = json.optJsonObject("category")
            return FeedbackTicket(
                id = json.optStringLenient("id").orEmpty(),
                categoryCode = cat.optStringLenient("code").orEmpty(),
                categoryName = cat.optStringLenient("name").orEmpty(),
                status = json.optStringLenient("status").orEmpty(),
                statusLabel = json.optStringLenient("status_label").orEmpty(),
                summary = json.optStringLenient("summary").orEmpty(),
                lastReply = json.optJsonObject("last_reply")?.let { FeedbackReplyRef.parse(it) },
                imageCount = json.getInt("image_count", 0),
                messageCount = json.getInt("message_count", 0),
                lastMessageAt = json.optNonBlankString("last_message_at"),
                createdAt = json.optNonBlankString("created_at"),
            )
        }
    }
}
