/*
 * Maps one content item from JSON into an immutable value, reading every field through JsonHelper
 * by its snake_case key.
 */
package app.model

import org.json.JSONObject

data class ContentMessage(
    val id: String,
    val categoryCode: String?,
    val categoryName: String?,
    val title: String,
    val summary: String?,
    val pinned: Boolean,
    val publishedAt: String?
) {
    companion object {
        /**
         * id and title are made non-null with orEmpty, so a missing value becomes an empty string;
         * pinned gets false as its default.
         */
        fun fromJson(json: JSONObject): ContentMessage = ContentMessage(
            id = JsonHelper.optStringLenient(json, "id").orEmpty(),
            categoryCode = JsonHelper.optNonBlankString(json, "category_code"),
            categoryName = JsonHelper.optNonBlankString(json, "category_name"),
            title = JsonHelper.optStringLenient(json, "title").orEmpty(),
            summary = JsonHelper.optNonBlankString(json, "summary"),
            pinned = JsonHelper.getBoolean(json, "pinned", false),
            publishedAt = JsonHelper.optNonBlankString(json, "published_at")
        )
    }
}
