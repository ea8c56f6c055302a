/*
 * Builds a light and dark color pair from one JSON object by delegating to UiColorSet.parse.
 */
package app.model

import org.json.JSONObject

data class UiCustomColors(
    val light: UiColorSet = UiColorSet(),
    val dark: UiColorSet = UiColorSet()
) {
    companion object {
        /** 浅色取自对象本身，深色取自其中的 "dark" 子对象。 */
        fun parse(obj: JSONObject?): UiCustomColors {
            if (obj == null) return UiCustomColors()
            // Light reads the top-level keys. Dark keys nested under "dark" are not seen by the
            // light parse.
            return UiCustomColors(
                light = UiColorSet.parse(obj),
                dark = UiColorSet.parse(JsonHelper.optJsonObject(obj, "dark"))
            )
        }
    }
}
