// Part of the stand-in for the app's backend server (test side only); see StubServer.kt.
package stubserver

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/** One ledger row (coins or fen). */
internal class Tx(
    val id: String, val type: String, val reason: String, val amount: Int, val after: Int,
    val frozenAfter: Int?, val at: Instant, val remark: String?,
)

internal class User(val id: String, val createdAt: Instant) {
    var deviceKey: String? = null
    var phone: String? = null
    var password: String? = null
    var nickname: String = "游客" + id.takeLast(4)
    var avatarUrl: String? = null
    var banned = false
    var blocked = false
    var deleted = false
    var coins = 0
    var earned = 0
    var fen = 0
    var frozenFen = 0
    val coinTx = mutableListOf<Tx>()
    val fenTx = mutableListOf<Tx>()
    var realName: String? = null
    var idCard: String? = null
    var verifiedAt: Instant? = null
    var inviteCode: String? = null
    var inviterId: String? = null
    var invitedAt: Instant? = null
    val invitePaid = mutableMapOf<String, Instant>()
    var wxNick: String? = null
    var wxAvatar: String? = null
    var wxBoundAt: Instant? = null
    var wxUpdatedAt: Instant? = null
    val signs = sortedMapOf<LocalDate, Int>()
    val makeups = mutableMapOf<String, Int>()
    val likes = mutableSetOf<String>()
    val readClaims = mutableMapOf<String, LocalDate>()
    val adAcks = mutableMapOf<String, Pair<String, LocalDate>>()
    var teamNo: String? = null

    val isGuest get() = phone == null
}

internal class Sms(val code: String, val scene: String, val expires: Instant)
internal class ReadToken(val userId: String, val entryId: String, val issued: Instant)
internal class VersionInfo(var code: Int = 1, var force: Boolean = false, var minBuild: Int = 1)

internal class Category(val id: String, val code: String, val name: String)
internal class Entry(
    val id: String, val category: Category, val title: String, val summary: String, val body: String,
    val cover: String, var views: Int, val likeBase: Int, val updatedAt: Instant, val recommended: Boolean,
)
internal class Message(
    val id: String, val categoryCode: String, val categoryName: String, val title: String, val body: String,
    val pinned: Boolean, val publishedAt: Instant,
)
internal class Requirement(val code: String, val title: String, val kind: String, val min: Int = 1, val max: Int = 1)
internal class StageDef(val code: String, val title: String, val instruction: String, val reward: Int, val reqs: List<Requirement>)
internal class Task(
    val id: String, val title: String, val description: String, val reward: Int, val rewardMax: Int?,
    val quota: Int, val perUserLimit: Int, val pinned: Boolean, val startAt: Instant, val endAt: Instant,
    val executeHours: Long, val landingUrl: String?, val scenario: String, val stages: List<StageDef>,
)
internal class Image(val id: String, val url: String, val enrollmentId: String)
internal class Submission(
    val id: String, val version: Int, var status: String, var reviewReason: String?,
    val evidence: List<Triple<String, String?, List<Image>>>, val at: Instant,
)
internal class Stage(val def: StageDef, val startAt: Instant) {
    var status = "PENDING"
    var rejectReason: String? = null
    var rewarded: Int? = null
    val subs = mutableListOf<Submission>()
}
internal class Enrollment(val id: String, val task: Task, val userId: String, val createdAt: Instant) {
    var status = "ENROLLED"
    var updatedAt = createdAt
    var rejectReason: String? = null
    var rewarded: Int? = null
    val deadline: Instant = createdAt.plus(Duration.ofHours(task.executeHours))
    val stages = task.stages.map { Stage(it, createdAt) }
    val receipts = mutableListOf<Pair<String, Instant>>()
    val images = mutableListOf<Image>()
}
internal class ShopCategory(val id: String, val name: String, val icon: String, val sort: Int)
internal class Product(
    val id: String, val categoryId: String, val title: String, val description: String, val type: String,
    val price: Int, val marketPrice: Int, var stock: Int, var sales: Int, val recommended: Boolean,
    val soldOut: Boolean, val blocked: List<String>, val cover: String,
)
internal class Address(val id: String, val userId: String) {
    var receiver = ""
    var phone = ""
    var province = ""
    var city = ""
    var district = ""
    var detail = ""
    var isDefault = false
}
internal class Order(
    val id: String, val orderNo: String, val userId: String, val product: Product, val quantity: Int,
    val coins: Int, val address: Address?, val createdAt: Instant,
) {
    var status = "PENDING"
    var confirmedAt: Instant? = null
    var shippedAt: Instant? = null
    var completedAt: Instant? = null
    var refundedAt: Instant? = null
    var logisticsNo: String? = null
    var deliveryContent: String? = null
}
internal class Withdrawal(val id: String, val userId: String, val amount: Int, val createdAt: Instant, val wxNick: String?) {
    var status = "PENDING"
    var paidAt: Instant? = null
    var expeditedAt: Instant? = null
    var failReason: String? = null
    val outTradeNo = "WX" + createdAt.epochSecond + id
    val active get() = status in setOf("PENDING", "APPROVED", "TRANSFERRING")
}
internal class Member(val userId: String, val role: String, val joinedAt: Instant) {
    var left = false
    var contributed = 0
}
internal class FundRow(
    val id: String, val kind: String, val label: String, val amount: Int, val after: Int,
    val nickname: String?, val remark: String?, val at: Instant,
)
internal class Team(val no: String, val name: String, val createdAt: Instant) {
    var status = "forming"
    var formedAt: Instant? = null
    var fund = 0
    val members = mutableListOf<Member>()
    val funds = mutableListOf<FundRow>()
    val active get() = members.filter { !it.left }
}
internal class FbMsg(val id: String, val author: String, val body: String, val images: List<String>, val at: Instant)
internal class Ticket(val id: String, val userId: String, val category: Pair<String, String>, val createdAt: Instant) {
    var status = "PENDING"
    var closedAt: Instant? = null
    val messages = mutableListOf<FbMsg>()
}

/** Seeded, read-mostly catalogue data. */
internal class Content {
    val categories = mutableListOf<Category>()
    val entries = mutableListOf<Entry>()
    val messages = mutableListOf<Message>()
    val tasks = mutableListOf<Task>()
    val shopCategories = mutableListOf<ShopCategory>()
    val products = mutableListOf<Product>()
    val feedbackCategories = listOf(
        "bug" to "功能异常", "withdraw" to "提现问题", "task" to "任务问题", "suggestion" to "产品建议", "other" to "其他",
    )
    var apkUrl = ""
    var landingUrl = ""
    var apkHash = ""
}

/** Fills [Content] with a small catalogue; images are generated PNGs served by the stub itself. */
internal fun StubServer.seed() {
    val c = content
    val t = now()
    fun img(rgb: Int) = storeFile(solidPng(rgb)).second
    val apk = "PK\u0003\u0004stub-apk".toByteArray()
    c.apkUrl = storeFile(apk, "apk").second
    c.landingUrl = storeFile("<html><body><h3>合作任务落地页</h3><p>按页面指引完成任务后返回提交凭证。</p></body></html>"
        .toByteArray(), "html").second
    c.apkHash = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }

    val health = Category(nextId(), "health", "健康养生")
    val life = Category(nextId(), "life", "生活常识")
    val money = Category(nextId(), "finance", "理财入门")
    c.categories += listOf(health, life, money)
    fun entry(cat: Category, title: String, summary: String, rec: Boolean, views: Int, rgb: Int) {
        val body = "# $title\n\n> $summary\n\n![配图](${img(rgb)})\n\n## 要点\n\n$summary 坚持下去，效果会逐渐显现。\n\n" +
            "## 小结\n\n循序渐进，量力而行。"
        c.entries += Entry(nextId(), cat, title, summary, body, img(rgb), views, views / 10, t.minusSeconds(views * 60L), rec)
    }
    entry(health, "每天喝多少水才合适", "成年人每天建议饮水 1500～1700 毫升，少量多次。", true, 320, 0x4A90E2)
    entry(health, "久坐族的五个拉伸动作", "每坐一小时起身活动五分钟，缓解肩颈压力。", false, 210, 0x50E3C2)
    entry(life, "冰箱里的食物能放多久", "熟食冷藏一般不超过三天，生肉冷冻可保存三个月。", true, 150, 0xF5A623)
    entry(life, "手机省电的实用技巧", "降低屏幕亮度、关闭后台刷新可明显延长续航。", false, 90, 0x7ED321)
    entry(money, "零钱理财入门", "先建立应急资金，再考虑稳健型理财产品。", true, 260, 0xBD10E0)
    entry(money, "如何制定月度预算", "收入先储蓄再消费，记账是预算的第一步。", false, 60, 0x9013FE)

    c.messages += Message(nextId(), "system", "系统公告", "平台服务协议更新通知",
        "我们更新了《用户协议》与《隐私政策》，请在启动时查看并确认。", true, t.minusSeconds(86400 * 3))
    c.messages += Message(nextId(), "activity", "活动通知", "签到七天领大额金豆",
        "连续签到第七天可领取 100 金豆，断签后从第一天重新计算。", false, t.minusSeconds(86400))
    c.messages += Message(nextId(), "activity", "活动通知", "邀请好友双重奖励",
        "好友填写你的邀请码即可获得新人奖励，你也能分阶段解锁邀请奖励。", false, t.minusSeconds(7200))
    c.messages += Message(nextId(), "system", "系统公告", "提现到账时间说明",
        "小额提现免审自动通过，一般 24 小时内到账；大额提现需人工复核。", false, t.minusSeconds(3600))

    val day = 86400L
    c.tasks += Task(nextId(), "新人试玩：下载并注册", "下载合作应用并完成注册，按阶段提交截图即可获得奖励。", 300, null,
        100, 1, true, t.minusSeconds(day), t.plusSeconds(30 * day), 72, c.landingUrl, "app_trial",
        listOf(
            StageDef("register", "完成注册", "注册成功后截图上传", 100, listOf(Requirement("shot", "注册成功截图", "IMAGE", 1, 2))),
            StageDef("play", "试玩三天", "连续试玩三天后提交", 200, listOf(
                Requirement("phone_tail", "注册手机号后四位", "TEXT"),
                Requirement("shots", "试玩截图", "IMAGE", 1, 3),
            )),
        ))
    c.tasks += Task(nextId(), "关注公众号", "关注官方公众号并截图。", 50, null, 0, 1, false,
        t.minusSeconds(day), t.plusSeconds(60 * day), 24, null, "follow",
        listOf(StageDef("follow", "关注并截图", "关注后截图上传", 50, listOf(Requirement("shot", "关注截图", "IMAGE")))))
    c.tasks += Task(nextId(), "生活习惯问卷", "填写一份简短问卷，奖励视答题质量而定。", 80, 200, 2, 1, false,
        t.minusSeconds(day), t.plusSeconds(7 * day), 24, null, "survey",
        listOf(StageDef("answer", "填写问卷", "用一句话描述你的作息习惯", 80, listOf(Requirement("answer", "你的回答", "TEXT")))))
    c.tasks += Task(nextId(), "双十一预热任务", "活动即将开始，敬请期待。", 500, null, 50, 1, false,
        t.plusSeconds(3 * day), t.plusSeconds(10 * day), 48, null, "promo",
        listOf(StageDef("share", "分享活动页", "分享后截图", 500, listOf(Requirement("shot", "分享截图", "IMAGE")))))
    c.tasks += Task(nextId(), "春节签到挑战", "活动已结束。", 100, null, 0, 1, false,
        t.minusSeconds(40 * day), t.minusSeconds(day), 24, null, "checkin",
        listOf(StageDef("done", "完成挑战", "提交截图", 100, listOf(Requirement("shot", "截图", "IMAGE")))))

    c.shopCategories += ShopCategory(nextId(), "数码", img(0x4A90E2), 1)
    c.shopCategories += ShopCategory(nextId(), "日用", img(0x7ED321), 2)
    c.shopCategories += ShopCategory(nextId(), "卡券", img(0xF5A623), 3)
    val (digital, daily, cards) = c.shopCategories.map { it.id }
    fun product(cat: String, title: String, type: String, price: Int, stock: Int, rec: Boolean,
                soldOut: Boolean = false, blocked: List<String> = emptyList(), rgb: Int) {
        c.products += Product(nextId(), cat, title, "$title，金豆兑换，正品保障。", type, price, price / 100 + 9,
            stock, 0, rec, soldOut, blocked, img(rgb))
    }
    product(daily, "抽纸 3 提装", "PHYSICAL", 3000, 200, true, rgb = 0xE0E0E0)
    product(cards, "视频会员月卡", "VIRTUAL", 5000, 100, true, rgb = 0xF5A623)
    product(daily, "不锈钢保温杯", "PHYSICAL", 8000, 30, false, blocked = listOf("新疆", "西藏"), rgb = 0x50E3C2)
    product(cards, "话费充值 10 元", "VIRTUAL", 12000, 500, false, rgb = 0xD0021B)
    product(digital, "蓝牙耳机", "PHYSICAL", 30000, 20, true, rgb = 0x4A90E2)
    product(digital, "限量手办", "PHYSICAL", 50000, 0, false, soldOut = true, rgb = 0x9013FE)
}

/** A 48×48 solid-colour PNG, built without AWT. */
internal fun solidPng(rgb: Int, size: Int = 48): ByteArray {
    val rows = ByteArrayOutputStream()
    repeat(size) {
        rows.write(0)
        repeat(size) { rows.write(rgb shr 16 and 255); rows.write(rgb shr 8 and 255); rows.write(rgb and 255) }
    }
    val packed = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(rows.toByteArray()) } }
    val out = ByteArrayOutputStream()
    val data = DataOutputStream(out)
    data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
    fun chunk(type: String, bytes: ByteArray) {
        val typed = type.toByteArray() + bytes
        data.writeInt(bytes.size)
        data.write(typed)
        data.writeInt(CRC32().apply { update(typed) }.value.toInt())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", packed.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}
