/*
 * Holds one encyclopedia article as listed by the server, built from a JSONObject by fromJson. The
 * display text is chosen by summaryOrExcerpt.
 */
package app.model

import org.json.JSONObject

data class EncyclopediaEntry(
	val id: String,
	val categoryId: String?,
	val categoryName: String?,
	val title: String,
	val summary: String?,
	val coverUrl: String?,
	val excerpt: String?,
	val viewCount: Int,
	val likeCount: Int,
	val updatedAt: String?
) {

	/**
	 * Uses summary only when it is non-null and not blank; otherwise returns excerpt, which may
	 * itself be null. For example, a summary of "  " yields the excerpt.
	 */
	fun summaryOrExcerpt(): String? =
		summary ?.takeIf { !it.isBlank() } ?: excerpt

	companion object {

		/**
		 * A missing id or title becomes an empty string rather than null. A missing view or like
		 * count becomes 0.
		 */
		fun fromJson(json: JSONObject): EncyclopediaEntry =
			EncyclopediaEntry(
				JsonHelper.optStringLenient(json, "id") ?: "",
				JsonHelper.optNonBlankString(json, "category_id"),
				JsonHelper.optNonBlankString(json, "category_name"),
				JsonHelper.optStringLenient(json, "title") ?: "",
				JsonHelper.optNonBlankString(json, "summary"),
				JsonHelper.optNonBlankString(json, "cover_url"),
				JsonHelper.optNonBlankString(json, "excerpt"),
				JsonHelper.getInt(json, "view_count", 0),
				JsonHelper.getInt(json, "like_count", 0),
				JsonHelper.optNonBlankString(json, "updated_at")
			)
	}

}
