/*
 * Parses the caller's real-name status from a nullable JSON object; the constructor defaults,
 * unverified with no masked values, give an empty state without parsing.
 */
package app.model

import org.json.JSONObject

data class MeRealName(
    val verified: Boolean = false,
    val nameMasked: String? = null,
    val idCardMasked: String? = null,
    val verifiedAt: String? = null
) {
    companion object {
        fun fromJson(json: JSONObject?): MeRealName = MeRealName(
            verified = JsonHelper.getBoolean(json, "verified", false),
            nameMasked = JsonHelper.optNonBlankString(json, "name_masked"),
            idCardMasked = JsonHelper.optNonBlankString(json, "id_card_masked"),
            verifiedAt = JsonHelper.optNonBlankString(json, "verified_at")
        )
    }
}
