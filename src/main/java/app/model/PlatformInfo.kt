/*
 * Holds site name and support contacts parsed from JSON, with an all-empty default for null input.
 */
package app.model

import org.json.JSONObject

data class PlatformInfo(
    val siteName: String = "",
    val supportWechat: String = "",
    val supportPhone: String = ""
) {
    /**
     * Blank covers empty and whitespace-only names, so a siteName of " " returns the fallback.
     */
    fun getSiteNameOrDefault(fallback: String): String {
        return if (siteName.isBlank()) fallback else siteName
    }

    companion object {
        /**
         * A single shared instance with every field empty, returned by getDefault.
         */
        private val EMPTY: PlatformInfo = PlatformInfo()

        fun getDefault(): PlatformInfo = EMPTY

        fun fromJson(obj: JSONObject?): PlatformInfo {
            if (obj == null) return getDefault()

            // Each value is trimmed, so surrounding spaces are dropped before storage and before
            // the blank check in getSiteNameOrDefault.
            return PlatformInfo(
                siteName = JsonHelper.optStringLenient(obj, "site_name").orEmpty().trim(),
                supportWechat = JsonHelper.optStringLenient(obj, "support_wechat").orEmpty().trim(),
                supportPhone = JsonHelper.optStringLenient(obj, "support_phone").orEmpty().trim()
            )
        }
    }
}
