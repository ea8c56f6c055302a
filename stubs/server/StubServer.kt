// Stand-in for the app's backend server (test-side only): in-memory HTTP server answering every /app/ endpoint.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Stand-in for the app's backend, compiled on the test side only.
 *
 * * JDK `com.sun.net.httpserver` bound to 127.0.0.1; all state lives in memory and is seeded in code.
 * * Envelope `{code, message, data}`, `code == 0` is success; business errors go out as HTTP 200.
 * * Auth: the token is read from `Authorization: Bearer <token>`, falling back to the `X-Token`
 *   header. Paths under `/app/auth/`, plus `/app/config/client`, `/app/legal`, `/app/version/check`
 *   and `/files/` are public; any other path without a known token answers 20001 "登录已失效".
 *   Tokens never expire on their own; [expireToken] kills one. A banned user gets 20006.
 * * The device key for guest login is body `device_id` (or `deviceId`) or header `X-Device-Id`.
 * * `Idempotency-Key` dedupes POST /app/withdrawals (same key, same withdrawal) and the team fund
 *   actions; shop orders dedupe on the body's `idempotency_key`.
 * * Uploads accept JSON `{data: <base64>}` or multipart/form-data; files are served at `/files/{id}`.
 * * Time-driven steps (withdrawal payout, order shipping, evidence review) advance lazily on the
 *   next request, [autoAdvanceSeconds] apart; the review/settle hooks drive them directly.
 *
 * Coins are integers; red packets and withdrawals are in fen; "today" is the Asia/Shanghai date.
 */
class StubServer private constructor(private val http: HttpServer, private val pool: ExecutorService) {

    /** Base URL without a trailing slash, e.g. `http://127.0.0.1:54321`. */
    val baseUrl: String = "http://127.0.0.1:${http.address.port}"

    /** Seconds between automatic lifecycle steps; negative disables them (hooks only). */
    @Volatile
    var autoAdvanceSeconds: Long = 30

    /** Minimum stay, in seconds, before an article's read reward can be claimed. */
    @Volatile
    var readStaySeconds: Int = 10

    internal val lock = Any()
    internal val routes = mutableListOf<Route>()
    private var seq = 1000L

    internal val users = LinkedHashMap<String, User>()
    internal val tokens = HashMap<String, String>()
    internal val devices = HashMap<String, String>()
    internal val sms = HashMap<String, Sms>()
    internal val files = HashMap<String, Pair<String, ByteArray>>()
    internal val idem = HashMap<String, String>()
    internal val version = VersionInfo()
    internal val content = Content()
    internal val enrollments = mutableListOf<Enrollment>()
    internal val withdrawals = mutableListOf<Withdrawal>()
    internal val orders = mutableListOf<Order>()
    internal val addresses = mutableListOf<Address>()
    internal val teams = LinkedHashMap<String, Team>()
    internal val tickets = mutableListOf<Ticket>()
    internal val readTokens = HashMap<String, ReadToken>()

    init {
        accountRoutes()
        contentRoutes()
        taskRoutes()
        moneyRoutes()
        shopRoutes()
        teamRoutes()
        seed()
        http.createContext("/") { handle(it) }
    }

    /** Stops the server at once. */
    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** The last SMS code issued for [phone], or null if none is pending. */
    fun lastSmsCode(phone: String): String? = synchronized(lock) { sms[phone]?.code }

    /** Makes [token] unknown, so the next call with it answers 20001. */
    fun expireToken(token: String): Unit = synchronized(lock) { tokens.remove(token); Unit }

    /** Publishes version [versionCode] as the latest build; [force] makes the update mandatory. */
    fun forceUpdate(versionCode: Int, force: Boolean = true): Unit = synchronized(lock) {
        version.code = versionCode
        version.force = force
    }

    /** Bans (or unbans) a user: every authed call and guest login then answers 20006. */
    fun ban(userId: String, banned: Boolean = true): Unit = synchronized(lock) { user(userId).banned = banned }

    /** Blocks (or unblocks) the team and invite features for a user: those calls answer 80000. */
    fun block(userId: String, blocked: Boolean = true): Unit = synchronized(lock) { user(userId).blocked = blocked }

    /** Sets a user's available coins, recorded as an `ADJUST` transaction. */
    fun setCoins(userId: String, coins: Int): Unit = synchronized(lock) {
        val u = user(userId)
        val d = coins - u.coins
        if (d != 0) coin(u, if (d > 0) "CREDIT" else "DEBIT", "ADJUST", kotlin.math.abs(d), "测试调整")
    }

    /** Sets a user's red-packet balance in fen, recorded as an `ADJUST` transaction. */
    fun setRedPacketFen(userId: String, fen: Int): Unit = synchronized(lock) {
        val u = user(userId)
        val d = fen - u.fen
        if (d != 0) packet(u, if (d > 0) "CREDIT" else "DEBIT", "ADJUST", kotlin.math.abs(d), "测试调整")
    }

    /** Finishes an active withdrawal: paid, or failed and refunded with [reason]. */
    fun settleWithdrawal(id: String, paid: Boolean = true, reason: String? = null): Unit = synchronized(lock) {
        val w = withdrawals.firstOrNull { it.id == id } ?: error("no withdrawal $id")
        check(w.active) { "withdrawal $id is ${w.status}" }
        if (paid) payWithdrawal(w) else refundWithdrawal(w, "FAILED", reason ?: "打款失败，已退回红包余额")
    }

    /** Reviews the latest submission of a stage: outcome `APPROVED`, `RETURNED` or `REJECTED`. */
    fun reviewStage(enrollmentId: String, stageCode: String, outcome: String, reason: String? = null): Unit =
        synchronized(lock) {
            val e = enrollments.firstOrNull { it.id == enrollmentId } ?: error("no enrollment $enrollmentId")
            val s = e.stages.firstOrNull { it.def.code == stageCode } ?: error("no stage $stageCode")
            review(e, s, outcome.uppercase(), reason)
        }

    /** Ships a shop order (virtual goods are delivered and done at once). */
    fun shipOrder(orderKey: String): Unit = synchronized(lock) {
        val o = orders.firstOrNull { it.id == orderKey || it.orderNo == orderKey } ?: error("no order $orderKey")
        check(o.status == "PENDING" || o.status == "CONFIRMED") { "order is ${o.status}" }
        shipOrder(o)
    }

    /** Adds a staff reply to a feedback ticket; [close] closes it as well. */
    fun staffReply(ticketId: String, body: String, close: Boolean = false): Unit = synchronized(lock) {
        val t = tickets.firstOrNull { it.id == ticketId } ?: error("no ticket $ticketId")
        t.messages += FbMsg(nextId(), "STAFF", body, emptyList(), now())
        t.status = if (close) "CLOSED" else "REPLIED"
        if (close) t.closedAt = now()
    }

    companion object {
        /** Starts a server on 127.0.0.1; port 0 picks a free one. */
        fun start(port: Int = 0): StubServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
            http.executor = pool
            val server = StubServer(http, pool)
            http.start()
            return server
        }
    }

    // ---- core -------------------------------------------------------------------------------

    internal fun nextId(): String = (++seq).toString()

    internal fun user(id: String): User = users[id] ?: error("no user $id")

    internal fun on(method: String, pattern: String, handler: Call.() -> Any?) {
        routes += Route(method, pattern.trim('/').split('/'), handler)
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            if (ex.requestMethod == "GET" && path.startsWith("/files/")) return serveFile(ex, path.removePrefix("/files/"))
            val raw = ex.requestBody.readBytes()
            val call = Call(ex.requestMethod.uppercase(), path, ex, parseQuery(ex.requestURI.rawQuery), raw)
            var status = 200
            val env = try {
                obj("code" to 0, "message" to "ok", "data" to synchronized(lock) { dispatch(call) })
            } catch (e: ApiError) {
                if (e.code == 30000 && e.message == NO_ROUTE) status = 404
                obj("code" to e.code, "message" to e.message, "data" to null)
            }
            send(ex, status, "application/json; charset=utf-8", env.toString().toByteArray())
        } catch (e: Exception) {
            val env = obj("code" to 50000, "message" to "服务器内部错误：$e", "data" to null)
            runCatching { send(ex, 500, "application/json; charset=utf-8", env.toString().toByteArray()) }
        } finally {
            ex.close()
        }
    }

    private fun dispatch(call: Call): Any? {
        val segs = call.path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        val route = routes.filter { it.method == call.method }
            .mapNotNull { r -> r.match(segs)?.let { r to it } }
            .maxByOrNull { it.first.literals }
            ?: throw ApiError(30000, NO_ROUTE)
        call.params = route.second
        val p = call.path
        val public = p.startsWith("/app/auth/") || p == "/app/config/client" || p == "/app/legal" ||
            p == "/app/version/check"
        call.token = call.header("Authorization")?.trim()
            ?.let { if (it.startsWith("Bearer ", ignoreCase = true)) it.substring(7).trim() else null }
            ?.takeIf { it.isNotEmpty() } ?: call.header("X-Token")?.trim()?.takeIf { it.isNotEmpty() }
        call.user = call.token?.let { tokens[it] }?.let { users[it] }?.takeIf { !it.deleted }
        if (!public) {
            val u = call.user ?: fail(20001, "登录已失效")
            if (u.banned) fail(20006, "账号已被封禁")
        }
        tick()
        return route.first.handler(call)
    }

    private fun serveFile(ex: HttpExchange, id: String) {
        val f = synchronized(lock) { files[id] }
        if (f == null) send(ex, 404, "text/plain", "not found".toByteArray())
        else send(ex, 200, f.first, f.second)
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /** Stores uploaded bytes and returns their absolute URL. */
    internal fun storeFile(bytes: ByteArray, ext: String? = null): Pair<String, String> {
        val type = when {
            bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "image/jpeg"
            bytes.size > 4 && bytes[1] == 'P'.code.toByte() && bytes[2] == 'N'.code.toByte() -> "image/png"
            bytes.size > 4 && String(bytes, 0, 4, Charsets.ISO_8859_1) == "RIFF" -> "image/webp"
            bytes.size > 3 && String(bytes, 0, 3, Charsets.ISO_8859_1) == "GIF" -> "image/gif"
            ext == "apk" -> "application/vnd.android.package-archive"
            ext == "html" -> "text/html; charset=utf-8"
            else -> "application/octet-stream"
        }
        val id = "f" + nextId() + "." + (ext ?: type.substringAfter('/').replace("octet-stream", "bin"))
        files[id] = type to bytes
        return id to "$baseUrl/files/$id"
    }

    // ---- lazy time-driven steps -----------------------------------------------------------------

    private fun tick() {
        val d = autoAdvanceSeconds
        if (d >= 0) {
            val t = now()
            fun due(from: Instant, steps: Long) = !from.plusSeconds(d * steps).isAfter(t)
            for (w in withdrawals.filter { it.active && it.amount < WD_REVIEW_THRESHOLD }) {
                val step = if (w.expeditedAt != null) 1L else 2L
                if (w.status == "PENDING" && due(w.createdAt, 1)) w.status = "APPROVED"
                if (w.status == "APPROVED" && due(w.createdAt, step)) w.status = "TRANSFERRING"
                if (w.status == "TRANSFERRING" && due(w.createdAt, step + 1)) payWithdrawal(w)
            }
            for (o in orders) {
                if (o.status == "PENDING" && due(o.createdAt, 1)) { o.status = "CONFIRMED"; o.confirmedAt = t }
                if (o.status == "CONFIRMED" && due(o.createdAt, 2)) shipOrder(o)
            }
        }
        advanceTasks(d)
        settleInvites()
    }

    internal fun shipOrder(o: Order) {
        val t = now()
        if (o.confirmedAt == null) o.confirmedAt = t
        if (o.product.type == "VIRTUAL") {
            o.status = "DONE"
            o.deliveryContent = "兑换码：" + UUID.randomUUID().toString().take(12).uppercase()
            o.completedAt = t
        } else {
            o.status = "SHIPPED"
            o.logisticsNo = "SF" + (1_000_000_000L + o.id.toLong() * 7919)
        }
        o.shippedAt = t
    }

    // ---- ledgers ----------------------------------------------------------------------------

    /** Writes a coin transaction and moves the balance; earnings of formed-team members feed the fund. */
    internal fun coin(u: User, type: String, reason: String, amount: Int, remark: String? = null) {
        when (type) {
            "CREDIT" -> u.coins += amount
            "DEBIT" -> u.coins -= amount
        }
        u.coinTx += Tx(nextId(), type, reason, amount, u.coins, null, now(), remark)
        if (type == "CREDIT" && reason in EARNINGS) {
            u.earned += amount
            teamShare(u, amount, reason)
        }
    }

    /** Writes a red-packet transaction; FREEZE/UNFREEZE move fen between balance and frozen. */
    internal fun packet(u: User, type: String, reason: String, amount: Int, remark: String? = null) {
        when (type) {
            "CREDIT" -> u.fen += amount
            "DEBIT" -> u.fen -= amount
            "FREEZE" -> { u.fen -= amount; u.frozenFen += amount }
            "UNFREEZE" -> { u.fen += amount; u.frozenFen -= amount }
            "SETTLE" -> u.frozenFen -= amount
        }
        val frozen = if (type == "CREDIT" || type == "DEBIT") null else u.frozenFen
        u.fenTx += Tx(nextId(), if (type == "SETTLE") "DEBIT" else type, reason, amount, u.fen, frozen, now(), remark)
    }

    internal fun coinTxJson(t: Tx) = obj(
        "id" to t.id, "type" to t.type, "reason" to t.reason, "amount" to t.amount, "balance_after" to t.after,
        "frozen_after" to t.frozenAfter, "created_at" to t.at, "remark" to t.remark,
    )

    internal fun fenTxJson(t: Tx) = obj(
        "id" to t.id, "type" to t.type, "reason" to t.reason, "amount_fen" to t.amount, "balance_fen_after" to t.after,
        "frozen_fen_after" to t.frozenAfter, "created_at" to t.at, "remark" to t.remark,
    )
}

internal const val NO_ROUTE = "接口不存在"
internal const val WD_REVIEW_THRESHOLD = 500
internal val EARNINGS = setOf("TASK_REWARD", "AD_REWARD", "READ_REWARD", "SIGN_IN_REWARD", "INVITE_REWARD", "REGISTER_REWARD")
internal val ZONE: ZoneId = ZoneId.of("Asia/Shanghai")

internal fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.SECONDS)
internal fun today(): LocalDate = LocalDate.now(ZONE)
internal fun Instant.day(): LocalDate = atZone(ZONE).toLocalDate()

/** A business error sent back as `{code, message}`. */
internal class ApiError(val code: Int, message: String) : RuntimeException(message)

internal fun fail(code: Int, message: String): Nothing = throw ApiError(code, message)
internal fun bad(message: String): Nothing = throw ApiError(10000, message)
internal fun notFound(what: String = "内容"): Nothing = throw ApiError(30000, "${what}不存在")

/** One table row: method, path segments (`{name}` = parameter) and handler. */
internal class Route(val method: String, private val parts: List<String>, val handler: Call.() -> Any?) {
    val literals = parts.count { !it.startsWith("{") }

    fun match(segs: List<String>): Map<String, String>? {
        if (segs.size != parts.size) return null
        val out = HashMap<String, String>()
        for ((p, s) in parts.zip(segs)) {
            if (p.startsWith("{")) out[p.trim('{', '}')] = s else if (p != s) return null
        }
        return out
    }
}

/** One request as the handlers see it. */
internal class Call(
    val method: String,
    val path: String,
    private val ex: HttpExchange,
    private val query: Map<String, String>,
    val raw: ByteArray,
) {
    var params: Map<String, String> = emptyMap()
    var token: String? = null
    var user: User? = null

    val me: User get() = user ?: fail(20001, "登录已失效")
    val isMultipart: Boolean get() = header("Content-Type").orEmpty().startsWith("multipart/", ignoreCase = true)

    val body: JSONObject by lazy {
        val text = String(raw, Charsets.UTF_8).trim()
        if (text.isEmpty() || isMultipart) JSONObject()
        else runCatching { JSONObject(text) }.getOrElse { bad("请求体不是有效的 JSON") }
    }

    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun param(name: String): String = params.getValue(name)
    fun q(name: String): String? = query[name]?.trim()?.takeIf { it.isNotEmpty() }

    fun has(name: String): Boolean = body.has(name) && !body.isNull(name)
    fun str(name: String): String? = if (has(name)) body.opt(name).toString().trim().takeIf { it.isNotEmpty() } else null
    fun int(name: String): Int? = when (val v = body.opt(name)) {
        is Number -> v.toInt()
        is String -> v.trim().toIntOrNull()
        else -> null
    }
    fun bool(name: String): Boolean? = when (val v = body.opt(name)) {
        is Boolean -> v
        is Number -> v.toInt() != 0
        is String -> v.trim().lowercase().toBooleanStrictOrNull()
        else -> null
    }

    /** Slices [list] by `page`/`page_size` (also `limit`/`size`) into the paged list shape. */
    fun <T> page(list: List<T>, render: (T) -> JSONObject): JSONObject {
        val size = (q("page_size") ?: q("limit") ?: q("size"))?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val page = q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val from = ((page - 1) * size).coerceAtMost(list.size)
        return obj(
            "items" to list.subList(from, (from + size).coerceAtMost(list.size)).map(render),
            "total" to list.size, "page" to page, "page_size" to size,
            "total_pages" to (list.size + size - 1) / size,
        )
    }

    /** The uploaded bytes plus text fields, from multipart/form-data or JSON `{data: base64}`. */
    fun upload(): Pair<ByteArray, Map<String, String>> {
        val fields = HashMap<String, String>()
        var bytes: ByteArray? = null
        if (isMultipart) {
            val boundary = header("Content-Type")!!.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
            if (boundary.isEmpty()) bad("缺少 multipart 边界")
            val text = String(raw, Charsets.ISO_8859_1)
            for (part in text.split("--$boundary").drop(1)) {
                if (part.startsWith("--")) break
                val headEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
                val head = part.substring(0, headEnd)
                val value = part.substring(headEnd + 4).removeSuffix("\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
                if (head.contains("filename=") || (bytes == null && name in setOf("file", "data", "image"))) {
                    if (bytes == null) bytes = value.toByteArray(Charsets.ISO_8859_1)
                } else {
                    fields[name] = String(value.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
                }
            }
        } else {
            body.keys().forEach { k -> if (k != "data") str(k)?.let { fields[k] = it } }
            val data = str("data")?.let { if (it.startsWith("data:")) it.substringAfter(",") else it }
            bytes = data?.let { runCatching { Base64.getMimeDecoder().decode(it) }.getOrElse { bad("图片数据无效") } }
        }
        val b = bytes?.takeIf { it.isNotEmpty() } ?: bad("上传内容为空")
        if (b.size > 5 * 1024 * 1024) bad("图片不能超过 5MB")
        return b to fields
    }
}

/** Builds a JSONObject; nulls become JSON null, collections/maps/instants are converted. */
internal fun obj(vararg kv: Pair<String, Any?>): JSONObject {
    val o = JSONObject()
    for ((k, v) in kv) o.put(k, jv(v))
    return o
}

internal fun jv(v: Any?): Any = when (v) {
    null -> JSONObject.NULL
    is Instant, is LocalDate -> v.toString()
    is Collection<*> -> JSONArray().also { a -> v.forEach { a.put(jv(it)) } }
    is Map<*, *> -> JSONObject().also { o -> v.forEach { (k, x) -> o.put(k.toString(), jv(x)) } }
    else -> v
}
