/*
 * Builds a product category from JSON; a blank or missing name becomes the placeholder 未命名分类, icon
 * stays null unless non-blank, and sort defaults to 0.
 */
package app.model

import org.json.JSONObject

/**
 * 商品分类。
 */
data class ShopCategory(
    val id: String,
    val name: String,
    val icon: String?,
    val sort: Int,
) {
    companion object {
        fun parse(json: JSONObject) = ShopCategory(
            id = json.optStringLenient("id").orEmpty(),
            name = json.optNonBlankString("name") ?: "未命名分类",
            icon = json.optNonBlankString("icon"),
            sort = json.getInt("sort", 0),
        )
    }
}
