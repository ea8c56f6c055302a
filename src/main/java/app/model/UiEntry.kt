/*
 * Describes one keyed UI entry parsed from JSON. A missing key or label becomes an empty string,
 * the label loses surrounding whitespace, and true is passed as the fallback for visible.
 */
package app.model

import org.json.JSONObject

data class UiEntry(
    val key: String,
    val label: String,
    val visible: Boolean,
) {
    companion object {
        fun parse(json: JSONObject) = UiEntry(
            key = JsonHelper.optStringLenient(json, "key").orEmpty(),
            label = JsonHelper.optStringLenient(json, "label").orEmpty().trim(),
            visible = JsonHelper.getBoolean(json, "visible", true),
        )
    }
}
