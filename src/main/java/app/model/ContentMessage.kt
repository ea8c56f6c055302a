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
         * Only id and title become empty strings when missing; every other text field is null when
         * absent or blank, and pinned defaults to false.
         */
        fun fromJson(json: JSONObject): ContentMessage = ContentMessage(
            id = JsonFields.optStringLenient(json, "id").orEmpty(),
            categoryCode = JsonFields.optNonBlankString(json, "category_code"),
            categoryName = JsonFields.optNonBlankString(json, "category_name"),
            title = JsonFields.optStringLenient(json, "title").orEmpty(),
            summary = JsonFields.optNonBlankString(json, "summary"),
            pinned = JsonFields.optBooleanOrDefault(json, "pinned", false),
            publishedAt = JsonFields.optNonBlankString(json, "published_at")
        )
    }
}
