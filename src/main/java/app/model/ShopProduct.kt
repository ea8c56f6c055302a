/*
 * Converts one shop product JSON object into a ShopProduct, filling each field through JsonHelper
 * with a fallback. By its declared types, cover is the only field that can hold null. The parsed
 * productType string later drives isVirtual, which is the only behaviour the class adds beyond its
 * data.
 */
package app.model

import org.json.JSONObject

/**
 * 商城商品。
 *
 * 按 `product_type` 区分实物 (PHYSICAL) / 虚拟 (VIRTUAL)：
 *   - id / title / cover：商品主字段；title 缺失时为"商品"，cover 可为 null。
 *   - images：商品图片列表。
 *   - description / detail：简介 / 详情正文。
 *   - product_type：PHYSICAL(实物) / VIRTUAL(虚拟)，缺失时按 PHYSICAL 处理。
 *   - coin_price：兑换所需积分。
 *   - market_price：市场价。
 *   - blocked_provinces：屏蔽地区列表。
 *   - stock / sales_count：库存 / 销量。
 *   - recommended：是否推荐。
 *   - sold_out：是否售罄。
 */
data class ShopProduct(
    val id: String,
    val title: String,
    val cover: String?,
    val images: List<String>,
    val description: String,
    val detail: String,
    val productType: String,
    val coinPrice: Int,
    val marketPrice: Int,
    val blockedProvinces: List<String>,
    val stock: Int,
    val salesCount: Int,
    val recommended: Boolean,
    val soldOut: Boolean
) {

    /** 是否虚拟商品。 */
    fun isVirtual(): Boolean = productType == "VIRTUAL"

    companion object {

        fun parse(json: JSONObject): ShopProduct {
            // id, description and detail fall back to empty text through orEmpty, while title gets
            // a visible placeholder instead.
            val id = JsonHelper.optStringLenient(json, "id").orEmpty()
            val title = JsonHelper.optNonBlankString(json, "title") ?: "商品"
            val cover = JsonHelper.optNonBlankString(json, "cover")
            val images = JsonHelper.getStringList(json, "images")
            val description = JsonHelper.optStringLenient(json, "description").orEmpty()
            val detail = JsonHelper.optStringLenient(json, "detail").orEmpty()
            // The PHYSICAL default applies only when the lenient lookup returns null. isVirtual
            // then checks for the exact text VIRTUAL, so any other value, including a different
            // letter case, is treated as not virtual.
            val productType = JsonHelper.optStringLenient(json, "product_type") ?: "PHYSICAL"
            val coinPrice = JsonHelper.getInt(json, "coin_price", 0)
            val marketPrice = JsonHelper.getInt(json, "market_price", 0)
            val blockedProvinces = JsonHelper.getStringList(json, "blocked_provinces")
            val stock = JsonHelper.getInt(json, "stock", 0)
            val salesCount = JsonHelper.getInt(json, "sales_count", 0)
            // Both flags fall back to false, so a product with neither key shows as not
            // recommended and not sold out. soldOut is taken as sent and is not derived from
            // stock.
            val recommended = JsonHelper.getBoolean(json, "recommended", false)
            val soldOut = JsonHelper.getBoolean(json, "sold_out", false)
            return ShopProduct(
                id = id,
                title = title,
                cover = cover,
                images = images,
                description = description,
                detail = detail,
                productType = productType,
                coinPrice = coinPrice,
                marketPrice = marketPrice,
                blockedProvinces = blockedProvinces,
                stock = stock,
                salesCount = salesCount,
                recommended = recommended,
                soldOut = soldOut
            )
        }
    }
}
