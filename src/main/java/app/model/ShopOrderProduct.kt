/*
 * Describes the product inside a shop order and parses it from a possibly null JSON object, so
 * every order gets a product with fallback values.
 */
package app.model

import org.json.JSONObject

data class ShopOrderProduct(
    val id: String?,
    val title: String,
    val cover: String?,
    val coinPrice: Int,
    val productType: String
) {
    /**
     * Only the exact VIRTUAL type counts as virtual; the parser's PHYSICAL default makes this
     * false.
     */
    val isVirtual: Boolean get() = productType == "VIRTUAL"

    object ShopOrderProductParser {
        fun parse(json: JSONObject?): ShopOrderProduct {
            return ShopOrderProduct(
                id = JsonHelper.optNonBlankString(json, "id"),
                title = JsonHelper.optNonBlankString(json, "title") ?: "商品",
                cover = JsonHelper.optNonBlankString(json, "cover"),
                coinPrice = JsonHelper.getInt(json, "coin_price", 0),
                productType = JsonHelper.optStringLenient(json, "product_type") ?: "PHYSICAL"
            )
        }
    }

    companion object {
        val PARSER = ShopOrderProductParser
    }
}
