/*
 * Holds a feedback category's code and display name, parsed from JSON. Null helper results become
 * empty strings.
 */
package app.model

import org.json.JSONObject

data class FeedbackCategory(
    val code: String,
    val name: String
) {
    companion object {
        /** code/name 缺失时走 optStringLenient 兜底空串。 */
        fun parse(json: JSONObject): FeedbackCategory = FeedbackCategory(
            code = JsonHelper.optStringLenient(json, "code").orEmpty(),
            name = JsonHelper.optStringLenient(json, "name").orEmpty()
        )
    }
}
