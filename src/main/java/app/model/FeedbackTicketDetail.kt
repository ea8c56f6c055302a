/*
 * Builds the full view of one ticket from JSON. Like the list entry, it reads category fields from
 * a nested object and text fields with empty-string fallbacks. It also keeps closed_at and parses
 * each element of the messages array with FeedbackMessage.parse. isClosed decides closure only
 * from the status text.
 */
package app.model

import org.json.JSONObject

/**
 * 单工单详情。
 */
data class FeedbackTicketDetail(
    val id: String,
    val categoryCode: String,
    val categoryName: String,
    val status: String,
    val statusLabel: String,
    val createdAt: String?,
    val closedAt: String?,
    val messages: List<FeedbackMessage>,
) {
    /**
     * The comparison is exact and case-sensitive, so a status of closed in lower case, or an empty
     * status, counts as open.
     */
    val isClosed: Boolean get() = status == "CLOSED"

    companion object {
        fun parse(json: JSONObject?): FeedbackTicketDetail {
            val cat = json.optJsonObject("category")
            return FeedbackTicketDetail(
                id = json.optStringLenient("id").orEmpty(),
                categoryCode = cat.optStringLenient("code").orEmpty(),
                categoryName = cat.optStringLenient("name").orEmpty(),
                status = json.optStringLenient("status").orEmpty(),
                statusLabel = json.optStringLenient("status_label").orEmpty(),
                createdAt = json.optNonBlankString("created_at"),
                closedAt = json.optNonBlankString("closed_at"),
                messages = json.getObjectList("messages").map { FeedbackMessage.parse(it) },
            )
        }
    }
}
