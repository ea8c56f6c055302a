/*
 * Models a shop order parsed from JSON, with its product, optional address, status string and
 * timestamps. It derives UI flags and a Chinese label from the status. ShopOrderParser delegates
 * the nested product to ShopOrderProduct's parser and the address to ShopAddress.parse.
 */
package app.model

import org.json.JSONObject

data class ShopOrder(
    val id: String,
    val orderNo: String,
    val product: ShopOrderProduct,
    val quantity: Int,
    val coinAmount: Int,
    val address: ShopAddress?,
    val status: String,
    val logisticsNo: String,
    val deliveryContent: String,
    val adminNote: String,
    val createdAt: String?,
    val confirmedAt: String?,
    val shippedAt: String?,
    val completedAt: String?,
    val refundedAt: String?
) {
    val isPending: Boolean get() = status == "PENDING"
    /**
     * True only for SHIPPED orders whose product is not virtual, so it depends on the product's
     * productType as well as the order status.
     */
    val isShippedPhysical: Boolean get() = status == "SHIPPED" && !product.isVirtual
    /**
     * Status codes outside the six known ones fall back to 处理中 rather than failing.
     */
    val statusLabel: String
        get() = when (status) {
            "PENDING" -> "待确认"
            "CONFIRMED" -> "已确认"
            "SHIPPED" -> "已发货"
            "DONE" -> "已完成"
            "CANCELED" -> "已取消"
            "REFUNDED" -> "已退回"
            else -> "处理中"
        }

    object ShopOrderParser {
        fun parse(json: JSONObject): ShopOrder {
            // A missing status defaults to PENDING, so such an order reports isPending true.
            // Quantity defaults to 1. The product is parsed even when its object is absent, so it
            // always has a value, while address stays null when absent.
            return ShopOrder(
                id = JsonHelper.optStringLenient(json, "id").orEmpty(),
                orderNo = JsonHelper.optStringLenient(json, "order_no").orEmpty(),
                product = ShopOrderProduct.PARSER.parse(JsonHelper.optJsonObject(json, "product")),
                quantity = JsonHelper.getInt(json, "quantity", 1),
                coinAmount = JsonHelper.getInt(json, "coin_amount", 0),
                address = JsonHelper.optJsonObject(json, "address")?.let { ShopAddress.parse(it) },
                status = JsonHelper.optStringLenient(json, "status") ?: "PENDING",
                logisticsNo = JsonHelper.optStringLenient(json, "logistics_no").orEmpty(),
                deliveryContent = JsonHelper.optStringLenient(json, "delivery_content").orEmpty(),
                adminNote = JsonHelper.optStringLenient(json, "admin_note").orEmpty(),
                createdAt = JsonHelper.optNonBlankString(json, "created_at"),
                confirmedAt = JsonHelper.optNonBlankString(json, "confirmed_at"),
                shippedAt = JsonHelper.optNonBlankString(json, "shipped_at"),
                completedAt = JsonHelper.optNonBlankString(json, "completed_at"),
                refundedAt = JsonHelper.optNonBlankString(json, "refunded_at")
            )
        }
    }

    companion object {
        val PARSER = ShopOrderParser
    }
}
