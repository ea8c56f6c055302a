// Part of the stand-in for the app's backend server (test side only); see StubServer.kt.
package stubserver

import java.time.format.DateTimeFormatter

private val ORDER_DAY = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZONE)

private fun productJson(p: Product) = obj(
    "id" to p.id, "category_id" to p.categoryId, "title" to p.title, "cover" to p.cover, "images" to listOf(p.cover),
    "description" to p.description, "detail" to "${p.description}\n\n兑换后不支持退换，虚拟商品自动发放。",
    "product_type" to p.type, "coin_price" to p.price, "market_price" to p.marketPrice, "blocked_provinces" to p.blocked,
    "stock" to p.stock, "sales_count" to p.sales, "recommended" to p.recommended, "sold_out" to (p.soldOut || p.stock <= 0),
)

private fun addressJson(a: Address) = obj(
    "id" to a.id, "receiver" to a.receiver, "phone" to a.phone, "province" to a.province, "city" to a.city,
    "district" to a.district, "detail" to a.detail, "is_default" to a.isDefault,
)

private fun orderJson(o: Order) = obj(
    "id" to o.id, "order_no" to o.orderNo, "quantity" to o.quantity, "coin_amount" to o.coins, "status" to o.status,
    "product" to obj(
        "id" to o.product.id, "title" to o.product.title, "cover" to o.product.cover,
        "coin_price" to o.product.price, "product_type" to o.product.type,
    ),
    "address" to o.address?.let { addressJson(it) }, "logistics_no" to o.logisticsNo,
    "delivery_content" to o.deliveryContent, "admin_note" to null, "created_at" to o.createdAt,
    "confirmed_at" to o.confirmedAt, "shipped_at" to o.shippedAt, "completed_at" to o.completedAt, "refunded_at" to o.refundedAt,
)

private fun StubServer.product(id: String?) = content.products.firstOrNull { it.id == id } ?: notFound("商品")

private fun StubServer.myOrder(c: Call) =
    orders.firstOrNull { (it.id == c.param("key") || it.orderNo == c.param("key")) && it.userId == c.me.id } ?: notFound("订单")

private fun StubServer.myAddresses(u: User) = addresses.filter { it.userId == u.id }

/** Copies present body fields onto [a] and validates the result. */
private fun Call.fill(a: Address) {
    str("receiver")?.let { a.receiver = it }
    str("phone")?.let { a.phone = it }
    str("province")?.let { a.province = it }
    str("city")?.let { a.city = it }
    if (has("district")) a.district = str("district").orEmpty()
    str("detail")?.let { a.detail = it }
    if (a.receiver.isEmpty() || a.receiver.length > 20) bad("请填写收货人姓名")
    if (!Regex("1\\d{10}").matches(a.phone)) bad("请填写正确的手机号")
    if (a.province.isEmpty() || a.city.isEmpty() || a.detail.isEmpty()) bad("请填写完整的收货地址")
}

private fun Address.copy() = Address(id, userId).also { it.assign(this) }

private fun Address.assign(o: Address) {
    receiver = o.receiver; phone = o.phone; province = o.province; city = o.city; district = o.district
    detail = o.detail; isDefault = o.isDefault
}

private fun StubServer.makeDefault(a: Address) {
    myAddresses(user(a.userId)).forEach { it.isDefault = it === a }
}

/** Shop catalogue, exchange orders and the address book. */
internal fun StubServer.shopRoutes() {
    on("GET", "/app/shop/categories") {
        content.shopCategories.map { obj("id" to it.id, "name" to it.name, "icon" to it.icon, "sort" to it.sort) }
    }
    on("GET", "/app/shop/products") {
        val coins = me.coins
        val text = q("q")?.lowercase()
        val rec = q("recommended") == "true" || q("intro") == "true"
        val list = content.products
            .filter { q("category_id") == null || it.categoryId == q("category_id") }
            .filter { text == null || it.title.lowercase().contains(text) || it.description.lowercase().contains(text) }
            .filter { !rec || it.recommended }
        val sorted = when (q("sort")) {
            "price_asc" -> list.sortedBy { it.price }
            "price_desc" -> list.sortedByDescending { it.price }
            "redeemable" -> list.sortedWith(compareBy<Product> { it.price > coins || it.soldOut || it.stock <= 0 }.thenBy { it.price })
            else -> list.sortedWith(compareBy<Product> { !it.recommended }.thenBy { it.soldOut })
        }
        page(sorted) { productJson(it) }
    }
    on("GET", "/app/shop/products/{id}") { productJson(product(param("id"))) }

    on("POST", "/app/shop/orders") {
        val u = me
        if (u.isGuest) fail(20008, "请先绑定手机号")
        val key = str("idempotency_key")?.let { "order:${u.id}:$it" }
        key?.let { idem[it] }?.let { id -> return@on orderJson(orders.first { it.id == id }) }
        val p = product(str("product_id"))
        val qty = int("quantity") ?: 1
        if (qty !in 1..99) bad("兑换数量需为 1-99")
        if (p.soldOut || p.stock < qty) fail(70001, "库存不足")
        val addr = if (p.type == "VIRTUAL") null else {
            val id = str("address_id") ?: fail(70002, "请选择收货地址")
            myAddresses(u).firstOrNull { it.id == id } ?: notFound("收货地址")
        }
        if (addr != null && p.blocked.any { addr.province.startsWith(it) }) fail(70003, "该地区暂不支持配送")
        val cost = p.price * qty
        if (u.coins < cost) fail(70004, "金豆余额不足")
        val snapshot = addr?.copy()
        val id = nextId()
        val t = now()
        val o = Order(id, "SO" + ORDER_DAY.format(t) + id, u.id, p, qty, cost, snapshot, t)
        orders += o
        p.stock -= qty
        p.sales += qty
        coin(u, "DEBIT", "SHOP_EXCHANGE", cost, "兑换 ${p.title} ×$qty")
        key?.let { idem[it] = o.id }
        orderJson(o)
    }
    on("GET", "/app/shop/orders") {
        page(orders.filter { it.userId == me.id && (q("status") == null || it.status == q("status")) }.reversed()) { orderJson(it) }
    }
    on("GET", "/app/shop/orders/{key}") { orderJson(myOrder(this)) }
    on("POST", "/app/shop/orders/{key}/cancel") {
        val o = myOrder(this)
        if (o.status != "PENDING") bad("订单已确认，无法取消")
        o.status = "CANCELED"
        o.refundedAt = now()
        o.product.stock += o.quantity
        o.product.sales -= o.quantity
        coin(me, "CREDIT", "SHOP_REFUND", o.coins, "取消兑换 ${o.product.title}")
        orderJson(o)
    }
    on("POST", "/app/shop/orders/{key}/complete") {
        val o = myOrder(this)
        if (o.status != "SHIPPED" || o.product.type != "PHYSICAL") bad("订单尚未发货，无法确认收货")
        o.status = "DONE"
        o.completedAt = now()
        orderJson(o)
    }

    on("GET", "/app/shop/addresses") {
        obj("items" to myAddresses(me).sortedBy { !it.isDefault }.map { addressJson(it) })
    }
    on("POST", "/app/shop/addresses") {
        val u = me
        if (myAddresses(u).size >= 20) bad("最多保存 20 个地址")
        val a = Address(nextId(), u.id)
        fill(a)
        addresses += a
        if (bool("is_default") == true || myAddresses(u).size == 1) makeDefault(a)
        addressJson(a)
    }
    on("PATCH", "/app/shop/addresses/{id}") {
        val a = myAddresses(me).firstOrNull { it.id == param("id") } ?: notFound("收货地址")
        a.assign(a.copy().also { fill(it) })
        if (bool("is_default") == true) makeDefault(a)
        addressJson(a)
    }
    on("DELETE", "/app/shop/addresses/{id}") {
        val a = myAddresses(me).firstOrNull { it.id == param("id") } ?: notFound("收货地址")
        addresses -= a
        if (a.isDefault) myAddresses(me).firstOrNull()?.let { makeDefault(it) }
        obj("deleted" to true)
    }
}
