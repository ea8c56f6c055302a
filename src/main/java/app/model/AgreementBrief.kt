/*
 * Holds an agreement's code, title and version read from a JSON object, with each missing or
 * non-scalar field becoming an empty string.
 */
package app.model

import org.json.JSONObject

/** 协议摘要。 */
data class AgreementBrief(
    val code: String,
    val title: String,
    val version: String,
) {
    companion object {
        fun fromJson(json: JSONObject): AgreementBrief = AgreementBrief(
            code = JsonHelper.optStringLenient(json, "code").orEmpty(),
            title = JsonHelper.optStringLenient(json, "title").orEmpty(),
            version = JsonHelper.optStringLenient(json, "version").orEmpty(),
        )
    }
}
