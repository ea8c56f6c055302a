/*
 * Parses one JSON object into a message plus its body text, reading both from the same top-level
 * object.
 */
package app.model

import org.json.JSONObject

data class ContentMessageDetail(
    val message: ContentMessage,
    val body: String
) {
    companion object {
        fun fromJson(obj: JSONObject?): ContentMessageDetail {
            // A null input is swapped for an empty object so the message parse never receives
            // null.
            val messageSource = obj ?: JSONObject()
            return ContentMessageDetail(
                message = ContentMessage.fromJson(messageSource),
                body = JsonHelper.optStringLenient(obj, "body").orEmpty()
            )
        }
    }
}
