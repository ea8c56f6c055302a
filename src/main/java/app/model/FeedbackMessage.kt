/*
 * Holds one message of a feedback thread, built from a JSON object by parse. Each text field falls
 * back to an empty string when missing, so only createdAt can be null.
 */
package app.model

import org.json.JSONObject

data class FeedbackMessage(
    val id: String,
    val author: String,
    val authorLabel: String,
    val body: String,
    val images: List<String>,
    val createdAt: String?,
) {
    /**
     * True only when author is exactly STAFF, with case counting. A missing author parses to an
     * empty string and so counts as not staff.
     */
    val isStaff: Boolean get() = author == "STAFF"

    companion object {
        fun parse(json: JSONObject) = FeedbackMessage(
            id = JsonHelper.optStringLenient(json, "id").orEmpty(),
            author = JsonHelper.optStringLenient(json, "author").orEmpty(),
            authorLabel = JsonHelper.optStringLenient(json, "author_label").orEmpty(),
            body = JsonHelper.optStringLenient(json, "body").orEmpty(),
            images = JsonHelper.getStringList(json, "images"),
            createdAt = JsonHelper.optNonBlankString(json, "created_at"),
        )
    }
}
