/*
 * Reads the outcome of a team fund action from a possibly null JSON object.
 */
package app.model

import org.json.JSONObject

data class TeamFundActionResult(
    val kind: String,
    val amount: Int,
    val already: Boolean
) {
    val isSkipped: Boolean get() = kind == "skipped"

    companion object {
        /**
         * A null object yields kind "", amount 0 and already false, so isSkipped is false; it is
         * true only for kind exactly "skipped".
         */
        fun fromJson(json: JSONObject?): TeamFundActionResult {
            return TeamFundActionResult(
                kind = json?.optString("kind", "").orEmpty(),
                amount = if (json != null) JsonHelper.getInt(json, "amount", 0) else 0,
                already = if (json != null) JsonHelper.getBoolean(json, "already", false) else false
            )
        }
    }
}
