/*
 * Holds four UI color strings read from JSON, trimmed, with empty strings as the default.
 */
package app.model

import org.json.JSONObject

data class UiColorSet(
    val foreground: String = "",
    val background: String = "",
    val title: String = "",
    val subtitle: String = ""
) {
    companion object {
        fun parse(obj: JSONObject?): UiColorSet {
            // A null obj gives the same all-empty set as the constructor defaults.
            if (obj == null) return UiColorSet()
            // Each value is trimmed, so " abc " becomes "abc". A null helper result becomes empty.
            return UiColorSet(
                foreground = JsonHelper.optString(obj, "foreground").orEmpty().trim(),
                background = JsonHelper.optString(obj, "background").orEmpty().trim(),
                title = JsonHelper.optString(obj, "title").orEmpty().trim(),
                subtitle = JsonHelper.optString(obj, "subtitle").orEmpty().trim()
            )
        }
    }
}
