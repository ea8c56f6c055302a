/*
 * Holds a page's list column count, page size and follow-common flag, parsed from JSON. Each
 * unaccepted value is replaced by the caller's fallback. DEFAULT gives one column, page size 20
 * and no following.
 */
package app.model

import org.json.JSONObject

/**
 * 页面级 UI 风格：列数 / 分页 size / 是否跟随公共设置。
 */
data class UiPageStyle(
    val listColumns: Int = 1,
    val pageSize: Int = 20,
    val followCommon: Boolean = false
) {
    object UiPageStyleParser {
        fun parse(json: JSONObject, allowFollowCommon: Boolean, fallback: UiPageStyle): UiPageStyle {
            val options = AppUiConfig
            // The column count is kept only if it is among AppUiConfig.gridColumnOptions;
            // otherwise fallback.listColumns is used.
            val listColumns = JsonHelper.optIntOrNull(json, "list_columns")
                .takeIf { it in options.gridColumnOptions }
                ?: fallback.listColumns
            val pageSize = JsonHelper.optIntOrNull(json, "page_size")
                .takeIf { it in options.cardRadii }
                ?: fallback.pageSize
            // follow_common is read only when the caller allows it, and is false when absent.
            val follow = if (allowFollowCommon) {
                JsonHelper.optBooleanOrNull(json, "follow_common") ?: false
            } else {
                false
            }
            return UiPageStyle(
                listColumns = listColumns,
                pageSize = pageSize,
                followCommon = follow
            )
        }
    }


    companion object {
        val DEFAULT = UiPageStyle()
        val PARSER = UiPageStyleParser
    }
}
