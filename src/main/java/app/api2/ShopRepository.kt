/*
 * Wraps the shop HTTP endpoints for products, orders, categories and addresses in suspend
 * functions. Each function runs inside callSafely and returns a Result. Each one builds a path,
 * query map or JSON body, makes one ApiClient call, casts the reply and hands it to a model
 * parser. The only state is the injected client, so the calls need no particular order. Replies
 * are cast in three ways: a strict cast throws on null or a wrong type, `as JSONObject?` turns
 * only null into an empty object, and `as?` turns any non-object into an empty object.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.JsonHelper
import app.model.Page
import app.model.ShopAddress
import app.model.ShopCategory
import app.model.ShopOrder
import app.model.ShopProduct
import org.json.JSONArray
import org.json.JSONObject

/**
 * 商店
 * - 商品：/app/shop/products、/app/shop/products/{id}
 * - 订单：/app/shop/orders（下单、列表）、/app/shop/orders/{id}
 * - 分类：/app/shop/categories
 * - 地址：/app/shop/addresses 增删改查
 */
class ShopRepository(private val api: ApiClient) {

    /** 商品列表搜索：GET /app/shop/products */
    suspend fun searchProducts(
        page: Int = 1,
        pageSize: Int = 20,
        categoryId: String? = null,
        q: String? = null,
        sort: String = "default",
        recommended: Boolean? = null
    ): Result<Page<ShopProduct>> = callSafely {
        // When not given, categoryId, q and recommended stay null in the map. recommended=true
        // becomes the string "true".
        val query = mapOf(
            "page" to page.toString(),
            "page_size" to pageSize.toString(),
            "category_id" to categoryId,
            "q" to q,
            "sort" to sort,
            "recommended" to recommended?.toString()
        )
        // A strict cast: a null reply or an array reply throws inside the callSafely block instead
        // of yielding an empty page.
        val json = api.getJson("/app/shop/products", query) as JSONObject
        Page.fromJson(json) { ShopProduct.parse(it) }
    }

    /** 商品详情：GET /app/shop/products/{id} */
    suspend fun fetchProduct(productId: String): Result<ShopProduct> = callSafely {
        // A null reply becomes an empty object that the parser receives. A non-null reply that is
        // not an object still throws a ClassCastException.
        val json = api.getJson("/app/shop/products/$productId") as JSONObject? ?: JSONObject()
        ShopProduct.parse(json)
    }

    /** 下单：POST /app/shop/orders （需 idempotency_key） */
    suspend fun addToCart(
        productId: String,
        quantity: Int,
        addressId: String?,
        idempotencyKey: String
    ): Result<ShopOrder> = callSafely {
        // quantity is put as a JSON number, while the ids and the idempotency key are strings.
        val body = JSONObject()
            .put("product_id", productId)
            .put("quantity", quantity)
            .put("idempotency_key", idempotencyKey)
        // address_id is added only when one is given, so without it the body has only the three
        // keys above.
        if (addressId != null) body.put("address_id", addressId)
        val json = api.postJson("/app/shop/orders", body) as JSONObject? ?: JSONObject()
        ShopOrder.PARSER.parse(json)
    }

    /** 订单列表：GET /app/shop/orders?status=...&page=...&page_size=... */
    suspend fun listOrders(
        page: Int,
        pageSize: Int,
        status: String
    ): Result<Page<ShopOrder>> = callSafely {
        val query = mapOf(
            "page" to page.toString(),
            "page_size" to pageSize.toString(),
            "status" to status
        )
        val json = api.getJson("/app/shop/orders", query) as JSONObject
        Page.fromJson(json) { ShopOrder.PARSER.parse(it) }
    }

    /** 取消订单：POST /app/shop/orders/{id}/cancel */
    suspend fun cancelOrder(orderId: String): Result<ShopOrder> = callSafely {
        // `as?` maps any non-object reply, including null, to an empty object, so parsing always
        // receives an object.
        val resp = api.postEmpty("/app/shop/orders/$orderId/cancel") as? JSONObject ?: JSONObject()
        ShopOrder.PARSER.parse(resp)
    }

    /** 标记完成：POST /app/shop/orders/{id}/complete */
    suspend fun completeOrder(orderId: String): Result<ShopOrder> = callSafely {
        val resp = api.postEmpty("/app/shop/orders/$orderId/complete") as? JSONObject ?: JSONObject()
        ShopOrder.PARSER.parse(resp)
    }

    /** 订单详情：GET /app/shop/orders/{id} */
    suspend fun fetchOrder(orderId: String): Result<ShopOrder> = callSafely {
        val json = api.getJson("/app/shop/orders/$orderId") as JSONObject? ?: JSONObject()
        ShopOrder.PARSER.parse(json)
    }

    /** 分类列表：GET /app/shop/categories */
    suspend fun fetchCategories(): Result<List<ShopCategory>> = callSafely {
        // Uses get rather than getJson and expects a bare array. Any other reply shape yields an
        // empty list.
        val arr = api.get("/app/shop/categories") as? JSONArray ?: JSONArray()
        val out = mutableListOf<ShopCategory>()
        for (i in 0 until arr.length()) {
            // 跳过非对象元素
            val obj = arr.opt(i) as? JSONObject
            // Elements that are not objects, or whose parse returns null, are dropped. For
            // example, [obj, 5, obj] gives at most two categories.
            val category = obj?.let { ShopCategory.parse(it) }
            if (category != null) out += category
        }
        out
    }

    /** 地址列表：GET /app/shop/addresses */
    suspend fun fetchAddresses(): Result<List<ShopAddress>> = callSafely {
        // Unlike categories, addresses arrive as an object whose "items" key holds the list.
        val json = api.getJson("/app/shop/addresses") as JSONObject
        JsonHelper.getObjectList(json, "items").map { ShopAddress.parse(it) }
    }

    /** 新增地址：POST /app/shop/addresses */
    suspend fun addAddress(body: JSONObject): Result<ShopAddress> = callSafely {
        val json = api.postJson("/app/shop/addresses", body) as JSONObject? ?: JSONObject()
        ShopAddress.parse(json)
    }

    /** 更新地址：PATCH /app/shop/addresses/{id} */
    suspend fun updateAddress(addressId: String, body: JSONObject): Result<ShopAddress> = callSafely {
        val json = api.patch("/app/shop/addresses/$addressId", body) as? JSONObject ?: JSONObject()
        ShopAddress.parse(json)
    }

    /** 删除地址：DELETE /app/shop/addresses/{id} */
    suspend fun deleteAddress(addressId: String) = callSafely {
        api.delete("/app/shop/addresses/$addressId")
        // Returns Unit explicitly so the Result carries no value from delete.
        Unit
    }
}
