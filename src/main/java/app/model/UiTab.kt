/*
 * Parses one tab definition from JSON. Unlike the other models here, visible falls back to true,
 * so a tab missing that key is shown.
 */
package app.model

import org.json.JSONObject

/**
 * 单个 Tab 项运行时定义。
 *
 * - key: 标识。
 * - label: 展示文案（去除首尾空白）。
 * - visible: 是否可见，缺失时为 true。
 */
data class UiTab(
    val key: String,
    val label: String,
    val visible: Boolean
) {
    companion object {
        fun parse(json: JSONObject): UiTab {
            val key = JsonHelper.optStringLenient(json, "key").orEmpty()
            // Only the label is trimmed; the key is kept as sent.
            val label = JsonHelper.optStringLenient(json, "label").orEmpty().trim()
            val visible = JsonHelper.getBoolean(json, "visible", true)
            return UiTab(key = key, label = label, visible = visible)
        }
    }
}
