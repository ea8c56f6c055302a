/*
 * Maps one team fund record from JSON into a value with its type, amount, resulting balance and
 * optional text fields.
 */
package app.model

import org.json.JSONObject

data class TeamFundRow(
    val id: String,
    val kind: String,
    val kindLabel: String,
    val amount: Int,
    val balanceAfter: Int,
    val nickname: String?,
    val remark: String?,
    val createdAt: String?
) {
    companion object {
        fun fromJson(json: JSONObject): TeamFundRow {
            // org.json optString yields an empty string for a missing key, so id, kind and
            // kind_label are never null; the three nullable fields go through optNonBlankString
            // instead.
            return TeamFundRow(
                id = json.optString("id"),
                kind = json.optString("kind"),
                kindLabel = json.optString("kind_label"),
                amount = JsonHelper.getInt(json, "amount", 0),
                balanceAfter = JsonHelper.getInt(json, "balance_after", 0),
                nickname = JsonHelper.optNonBlankString(json, "nickname"),
                remark = JsonHelper.optNonBlankString(json, "remark"),
                createdAt = JsonHelper.optNonBlankString(json, "created_at")
            )
        }
    }
}
