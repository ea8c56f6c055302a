// Part of the stand-in for the app's backend server (test side only); see StubServer.kt.
package stubserver

import java.time.Duration
import java.time.Instant
import java.util.UUID

internal const val READ_REWARD_COINS = 20
private val FEEDBACK_STATUS = mapOf("PENDING" to "待回复", "REPLIED" to "已回复", "CLOSED" to "已关闭")

private fun StubServer.entry(id: String) = content.entries.firstOrNull { it.id == id } ?: notFound("文章")

private fun StubServer.entryJson(e: Entry) = obj(
    "id" to e.id, "category_id" to e.category.id, "category_name" to e.category.name, "title" to e.title,
    "summary" to e.summary, "cover_url" to e.cover, "excerpt" to e.summary.take(40), "view_count" to e.views,
    "like_count" to likeCount(e), "updated_at" to e.updatedAt,
)

private fun StubServer.likeCount(e: Entry) = e.likeBase + users.values.count { !it.deleted && e.id in it.likes }

private fun StubServer.likeJson(e: Entry, u: User) = obj("liked" to (e.id in u.likes), "like_count" to likeCount(e))

private fun messageJson(m: Message) = obj(
    "id" to m.id, "category_code" to m.categoryCode, "category_name" to m.categoryName, "title" to m.title,
    "summary" to m.body.take(50), "pinned" to m.pinned, "published_at" to m.publishedAt,
)

private fun Call.strings(name: String): List<String> {
    val a = body.optJSONArray(name) ?: return emptyList()
    return (0 until a.length()).mapNotNull { a.opt(it)?.toString()?.trim()?.takeIf { s -> s.isNotEmpty() && s != "null" } }
}

private fun ticketCategory(t: Ticket) = obj("code" to t.category.first, "name" to t.category.second)

private fun ticketDetail(t: Ticket) = obj(
    "id" to t.id, "category" to ticketCategory(t), "status" to t.status, "status_label" to FEEDBACK_STATUS[t.status],
    "created_at" to t.createdAt, "closed_at" to t.closedAt,
    "messages" to t.messages.map {
        obj(
            "id" to it.id, "author" to it.author, "author_label" to if (it.author == "STAFF") "客服" else "我",
            "body" to it.body, "images" to it.images, "created_at" to it.at,
        )
    },
)

private fun ticketJson(t: Ticket) = obj(
    "id" to t.id, "category" to ticketCategory(t), "status" to t.status, "status_label" to FEEDBACK_STATUS[t.status],
    "summary" to t.messages.first().body.take(60),
    "last_reply" to t.messages.lastOrNull { it.author == "STAFF" }?.let { obj("body" to it.body, "images" to it.images, "created_at" to it.at) },
    "image_count" to t.messages.sumOf { it.images.size }, "message_count" to t.messages.size,
    "last_message_at" to t.messages.last().at, "created_at" to t.createdAt,
)

private fun StubServer.ticket(c: Call): Ticket =
    tickets.firstOrNull { it.id == c.param("id") && it.userId == c.me.id } ?: notFound("工单")

private fun Call.checkImages(images: List<String>) {
    if (images.size > 3) bad("最多上传 3 张截图")
}

/** Encyclopedia (with likes and read reward), announcements and feedback tickets. */
internal fun StubServer.contentRoutes() {
    on("GET", "/app/encyclopedia/categories") {
        content.categories.map { c ->
            obj("id" to c.id, "code" to c.code, "name" to c.name, "entry_count" to content.entries.count { it.category == c })
        }
    }
    on("GET", "/app/encyclopedia") {
        val text = q("q")?.lowercase()
        val list = content.entries
            .filter { q("category_id") == null || it.category.id == q("category_id") }
            .filter { text == null || it.title.lowercase().contains(text) || it.summary.lowercase().contains(text) }
            .sortedByDescending { it.updatedAt }
        page(list) { entryJson(it) }
    }
    on("GET", "/app/encyclopedia/recommendations") {
        page(content.entries.sortedWith(compareBy<Entry> { !it.recommended }.thenByDescending { it.views })) { entryJson(it) }
    }
    on("GET", "/app/encyclopedia/{id}") {
        val e = entry(param("id"))
        val u = me
        e.views++
        val token = "rt_" + UUID.randomUUID().toString().replace("-", "")
        readTokens[token] = ReadToken(u.id, e.id, Instant.now())
        val claimed = e.id in u.readClaims
        entryJson(e).put("body", e.body).put("liked", e.id in u.likes).put("read_reward", obj(
            "enabled" to true, "claimed" to claimed, "remain_sec" to if (claimed) 0 else readStaySeconds,
            "read_token" to token, "min_stay_sec" to readStaySeconds, "amount" to READ_REWARD_COINS,
        ))
    }
    on("POST", "/app/encyclopedia/{id}/like") {
        val e = entry(param("id"))
        me.likes += e.id
        likeJson(e, me)
    }
    on("DELETE", "/app/encyclopedia/{id}/like") {
        val e = entry(param("id"))
        me.likes -= e.id
        likeJson(e, me)
    }
    on("POST", "/app/encyclopedia/{id}/read-claim") {
        val u = me
        val e = entry(param("id"))
        val rt = str("read_token")?.let { readTokens[it] }
        if (rt == null || rt.userId != u.id || rt.entryId != e.id) fail(50003, "阅读凭证无效，请重新打开文章")
        if (e.id in u.readClaims) return@on obj("granted" to false, "amount" to 0, "duplicated" to true)
        if (Duration.between(rt.issued, Instant.now()).seconds < readStaySeconds) fail(50004, "阅读时间不足，请继续阅读")
        if (u.readClaims.values.count { it == today() } >= READ_DAILY_LIMIT) fail(50002, "今日阅读奖励已达上限")
        u.readClaims[e.id] = today()
        coin(u, "CREDIT", "READ_REWARD", READ_REWARD_COINS, "阅读《${e.title}》")
        obj("granted" to true, "amount" to READ_REWARD_COINS, "duplicated" to false)
    }

    on("GET", "/app/messages") {
        val list = content.messages.filter { q("category_code") == null || it.categoryCode == q("category_code") }
            .sortedWith(compareBy<Message> { !it.pinned }.thenByDescending { it.publishedAt })
        page(list) { messageJson(it) }
    }
    on("GET", "/app/messages/{id}") {
        val m = content.messages.firstOrNull { it.id == param("id") } ?: notFound("消息")
        messageJson(m).put("body", m.body)
    }

    on("GET", "/app/feedback/categories") {
        obj("items" to content.feedbackCategories.map { obj("code" to it.first, "name" to it.second) })
    }
    on("POST", "/app/feedback/images") {
        val (id, url) = storeFile(upload().first)
        obj("id" to id, "url" to url)
    }
    on("POST", "/app/feedback") {
        val cat = content.feedbackCategories.firstOrNull { it.first == str("category_code") } ?: bad("请选择反馈类型")
        val text = str("content").orEmpty()
        if (text.length !in 10..500) bad("反馈内容需为 10-500 字")
        val images = strings("images").also { checkImages(it) }
        val t = Ticket(nextId(), me.id, cat, now())
        t.messages += FbMsg(nextId(), "USER", text, images, t.createdAt)
        tickets += t
        ticketDetail(t)
    }
    on("GET", "/app/feedback") {
        val list = tickets.filter { it.userId == me.id && (q("status") == null || it.status == q("status")) }
            .sortedWith(compareByDescending<Ticket> { it.messages.last().at }.thenByDescending { it.id.toLong() })
        page(list) { ticketJson(it) }
    }
    on("GET", "/app/feedback/{id}") { ticketDetail(ticket(this)) }
    on("POST", "/app/feedback/{id}/messages") {
        val t = ticket(this)
        if (t.status == "CLOSED") fail(60002, "工单已关闭，无法继续回复")
        val text = str("body").orEmpty()
        val images = strings("images").also { checkImages(it) }
        if (text.isEmpty() && images.isEmpty()) bad("请输入回复内容")
        if (text.length > 500) bad("回复内容不能超过 500 字")
        t.messages += FbMsg(nextId(), "USER", text, images, now())
        t.status = "PENDING"
        ticketDetail(t)
    }
}
