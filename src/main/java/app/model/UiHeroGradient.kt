/*
 * Reads three gradient color strings from an optional JSON object through JsonHelper.optString.
 */
package app.model

import org.json.JSONObject

/**
 * 渐变三色（from / mid / to），各字段去除首尾空白，缺省为空串。
 */
data class UiHeroGradient(
    val from: String = "",
    val mid: String = "",
    val to: String = "",
) {
    companion object {
        fun parse(json: JSONObject?): UiHeroGradient {
            // A null object returns the all-default instance, so callers get empty strings rather
            // than null.
            if (json == null) return UiHeroGradient()
            return UiHeroGradient(
                from = JsonHelper.optString(json, "from").orEmpty().trim(),
                mid = JsonHelper.optString(json, "mid").orEmpty().trim(),
                to = JsonHelper.optString(json, "to").orEmpty().trim(),
            )
        }
    }
}
