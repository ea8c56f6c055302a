// Part of the stand-in for the app's backend server (test side only); see StubServer.kt.
package stubserver

import org.json.JSONObject
import java.security.SecureRandom
import java.time.Duration
import java.util.UUID

internal val ENTITLEMENTS = listOf(
    "task", "tasks", "encyclopedia", "wiki", "sign_in", "signin", "checkin", "invite", "withdraw",
    "red_packet", "redpacket", "wallet", "shop", "team", "feedback", "message", "messages",
)
internal val FEATURES = listOf(
    "invite_enabled", "withdraw_enabled", "content_read_reward_enabled", "version_gate_enabled",
    "shop_enabled", "team_enabled", "feedback_enabled",
)
internal val LEGAL = listOf(
    Triple("user_agreement", "用户协议", "欢迎使用本应用。使用前请阅读本协议，注册或使用即视为同意全部条款。"),
    Triple("privacy_policy", "隐私政策", "我们仅收集提供服务所必需的信息，并采取安全措施保护你的个人信息。"),
)
internal val LEVELS = listOf(0 to "新手", 1000 to "青铜", 5000 to "白银", 20000 to "黄金", 100000 to "钻石")

/** An ad slot; [reward] coins are credited per acknowledged rewarded view, at most [freq] a day. */
internal class AdSlotDef(val code: String, val type: String, val freq: Int, val interval: Int, val delay: Int, val reward: Int)

internal val AD_SLOTS = listOf(
    AdSlotDef("splash_main", "SPLASH", 5, 300, 0, 0),
    AdSlotDef("reward_task", "REWARD", 10, 30, 0, 50),
    AdSlotDef("reward_expedite", "REWARD", 3, 60, 0, 20),
    AdSlotDef("native_feed", "NATIVE", 50, 0, 2, 0),
)
internal const val NEW_USER_REWARD = 200
internal const val READ_DAILY_LIMIT = 5

private val random = SecureRandom()
private val started = now()

internal fun StubServer.userJson(u: User) = obj(
    "id" to u.id, "user_id" to u.id, "phone" to u.phone, "nickname" to u.nickname, "avatar_url" to u.avatarUrl,
    "invite_code" to u.inviteCode, "status" to if (u.banned) "BANNED" else "ACTIVE", "is_guest" to u.isGuest,
    "account_type" to if (u.isGuest) "guest" else "phone", "created_at" to u.createdAt,
    "entitlements" to ENTITLEMENTS.associateWith { true },
)

internal fun StubServer.meJson(u: User): JSONObject {
    val j = userJson(u)
    val i = LEVELS.indexOfLast { u.earned >= it.first }
    val next = LEVELS.getOrNull(i + 1)
    j.put("level", obj(
        "level" to i + 1, "name" to LEVELS[i].second, "min_earned" to LEVELS[i].first,
        "next" to next?.let { obj("level" to i + 2, "name" to it.second, "min_earned" to it.first, "gap" to it.first - u.earned) },
    ))
    j.put("real_name", realNameJson(u))
    j.put("invite_applied_at", jv(u.invitedAt))
    val expires = u.createdAt.plus(Duration.ofDays(7))
    if (u.inviterId == null && expires.isAfter(now())) {
        j.put("new_user_reward", obj("amount" to NEW_USER_REWARD, "expires_at" to expires))
    }
    j.put("read_today", obj("claimed" to u.readClaims.values.count { it == today() }, "daily_limit" to READ_DAILY_LIMIT))
    return j
}

private fun realNameJson(u: User) = obj(
    "verified" to (u.verifiedAt != null),
    "name_masked" to u.realName?.let { "*".repeat(it.length - 1) + it.last() },
    "id_card_masked" to u.idCard?.let { it.take(3) + "*".repeat(11) + it.takeLast(4) },
    "verified_at" to u.verifiedAt,
)

private fun StubServer.session(u: User, token: String) = obj("access_token" to token, "user" to userJson(u))

private fun StubServer.issueToken(u: User): String =
    ("tk_" + UUID.randomUUID().toString().replace("-", "")).also { tokens[it] = u.id }

internal fun StubServer.newUser(device: String?): User {
    val u = User(nextId(), now())
    users[u.id] = u
    if (device != null) {
        u.deviceKey = device
        devices[device] = u.id
    }
    return u
}

private fun phoneOf(p: String?): String = p?.takeIf { Regex("1\\d{10}").matches(it) } ?: fail(10002, "请输入正确的手机号")

private fun StubServer.checkSms(phone: String, code: String) {
    val s = sms[phone]
    if (s == null || s.code != code || s.expires.isBefore(now())) fail(10003, "验证码错误或已过期")
    sms.remove(phone)
}

internal fun StubServer.wechatJson(u: User): JSONObject {
    val bound = u.wxNick != null
    return obj(
        "bound" to bound, "nickname" to u.wxNick, "avatar_url" to u.wxAvatar, "bound_at" to u.wxBoundAt,
        "receipt" to obj("bound" to bound, "wx_nickname" to u.wxNick, "created_at" to u.wxBoundAt, "updated_at" to u.wxUpdatedAt),
    )
}

/** Auth, profile, real-name, app config/legal/version, ads and WeChat payee binding. */
internal fun StubServer.accountRoutes() {
    on("POST", "/app/auth/guest") {
        val device = str("device_id") ?: str("deviceId") ?: header("X-Device-Id")
        user?.let { u ->
            if (u.banned) fail(20006, "账号已被封禁")
            return@on session(u, token!!)
        }
        val u = device?.let { devices[it] }?.let { users[it] }?.takeIf { !it.deleted && it.isGuest } ?: newUser(device)
        if (u.banned) fail(20006, "账号已被封禁")
        session(u, issueToken(u))
    }
    on("POST", "/app/auth/sms/send") {
        val phone = phoneOf(str("phone"))
        val scene = str("scene")?.uppercase() ?: "LOGIN"
        if (scene !in setOf("LOGIN", "BIND_PHONE")) bad("不支持的验证码场景")
        sms[phone] = Sms((100000 + random.nextInt(900000)).toString(), scene, now().plusSeconds(300))
        obj("sent" to true, "expires_in" to 300)
    }
    on("POST", "/app/auth/bind-phone") {
        val u = me
        if (u.banned) fail(20006, "账号已被封禁")
        if (!u.isGuest) fail(10004, "当前账号已绑定手机号")
        val phone = phoneOf(str("phone"))
        if (users.values.any { it.phone == phone && !it.deleted }) fail(10005, "该手机号已绑定其他账号")
        val code = str("sms_code")
        val password = str("password")
        when {
            code != null -> checkSms(phone, code)
            password != null -> if (password.length !in 8..64) bad("密码需为 8-64 位")
            else -> bad("请输入验证码")
        }
        u.phone = phone
        password?.let { u.password = it }
        str("nickname")?.let { u.nickname = it.take(32) }
        session(u, token!!)
    }
    on("POST", "/app/auth/login") {
        val phone = phoneOf(str("phone"))
        var u = users.values.firstOrNull { it.phone == phone && !it.deleted }
        val code = str("sms_code")
        val password = str("password")
        if (code != null) {
            checkSms(phone, code)
            if (u == null) u = newUser(null).also { it.phone = phone; it.nickname = "用户" + phone.takeLast(4) }
        } else if (password != null) {
            if (u == null || u.password != password) fail(10006, "手机号或密码错误")
        } else {
            bad("请输入验证码或密码")
        }
        if (u.banned) fail(20006, "账号已被封禁")
        session(u, issueToken(u))
    }

    on("GET", "/app/me") { meJson(me) }
    on("PATCH", "/app/me") {
        val u = me
        if (has("nickname")) {
            val n = str("nickname") ?: bad("昵称不能为空")
            if (n.length > 32) bad("昵称不能超过 32 个字")
            u.nickname = n
        }
        if (bool("reset_avatar") == true) u.avatarUrl = null
        meJson(u)
    }
    on("POST", "/app/me/avatar") {
        val url = storeFile(upload().first).second
        me.avatarUrl = url
        obj("avatar_url" to url)
    }
    on("DELETE", "/app/me") {
        val u = me
        u.deleted = true
        tokens.values.removeAll { it == u.id }
        u.deviceKey?.let { devices.remove(it) }
        dropFromTeam(u)
        obj("deleted" to true)
    }

    on("GET", "/app/real-name") { realNameJson(me) }
    on("POST", "/app/real-name") {
        val u = me
        if (u.isGuest) fail(20008, "请先绑定手机号")
        if (u.verifiedAt != null) fail(10000, "已完成实名认证")
        val name = str("name")?.takeIf { it.length >= 2 } ?: bad("请输入真实姓名")
        val id = str("id_card")?.uppercase()?.takeIf { Regex("[0-9]{17}[0-9X]").matches(it) } ?: bad("身份证号格式不正确")
        if (bool("consent") != true) bad("请先同意实名认证授权")
        if (users.values.any { it !== u && it.idCard == id && !it.deleted }) bad("该身份证已被其他账号认证")
        u.realName = name
        u.idCard = id
        u.verifiedAt = now()
        realNameJson(u)
    }

    on("GET", "/app/config/client") {
        obj(
            "server_time" to now(),
            "agreements" to LEGAL.map { obj("code" to it.first, "title" to it.second, "version" to "1") },
            "features" to FEATURES.associateWith { true },
            "wechat" to obj("app_id" to "wx_stub_app", "oauth_mode" to "mock", "oauth_scope" to "snsapi_userinfo", "oauth_enabled" to true),
            "platform" to obj("site_name" to "金豆乐园", "support_wechat" to "jindou_kefu", "support_phone" to "400-800-0000"),
        )
    }
    on("GET", "/app/legal") {
        obj("items" to LEGAL.map {
            obj("code" to it.first, "title" to it.second, "version" to "1", "body" to "# ${it.second}\n\n${it.third}", "updated_at" to started)
        })
    }
    on("GET", "/app/version/check") {
        val current = q("version_code")?.toIntOrNull() ?: 0
        val has = current < version.code
        obj(
            "has_update" to has,
            "force_update" to (has && (version.force || current < version.minBuild)),
            "latest" to obj(
                "version_code" to version.code, "version_name" to "1.0.${version.code}", "channel" to (q("channel") ?: "official"),
                "url" to content.apkUrl, "file_hash" to content.apkHash, "force_update" to version.force,
                "min_build" to version.minBuild, "release_note" to "1. 修复已知问题\n2. 优化使用体验",
            ),
        )
    }

    on("GET", "/app/ads/config") {
        obj(
            "platforms" to listOf(obj("code" to "tobid", "name" to "ToBid 聚合", "app_id" to "stub-tobid-app", "extra" to obj())),
            "slots" to AD_SLOTS.mapIndexed { i, s ->
                obj(
                    "id" to s.code, "platform_code" to "tobid", "code" to s.code, "ad_type" to s.type, "priority" to 10 - i,
                    "freq_limit_per_day" to s.freq, "min_interval_sec" to s.interval, "show_delay_sec" to s.delay,
                    "reward_coin" to s.reward,
                )
            },
            "strategy" to obj("daily_ipu_cap" to 30, "new_user_days" to 3, "new_user_block_types" to emptyList<String>()),
            "ads_disabled" to false,
        )
    }
    on("POST", "/app/ads/impression") {
        str("event_id") ?: bad("缺少 event_id")
        AD_SLOTS.firstOrNull { it.code == str("slot_code") } ?: notFound("广告位")
        obj("recorded" to true)
    }
    on("POST", "/app/ads/ack") {
        val u = me
        val event = str("event_id") ?: bad("缺少 event_id")
        val slot = AD_SLOTS.firstOrNull { it.code == str("slot_code") } ?: notFound("广告位")
        if (slot.type != "REWARD") bad("该广告位不发放奖励")
        if (str("platform_code") != "tobid") bad("广告平台无效")
        val trans = str("trans_id")?.let { "trans:$it" }
        if (u.adAcks.containsKey(event) || (trans != null && u.adAcks.containsKey(trans))) {
            return@on obj("granted" to false, "amount" to 0, "duplicated" to true)
        }
        val mark = slot.code to today()
        if (u.adAcks.count { !it.key.startsWith("trans:") && it.value == mark } >= slot.freq) fail(50001, "今日广告奖励已达上限")
        u.adAcks[event] = mark
        trans?.let { u.adAcks[it] = mark }
        coin(u, "CREDIT", "AD_REWARD", slot.reward, "观看激励视频")
        obj("granted" to true, "amount" to slot.reward, "duplicated" to false)
    }

    on("GET", "/app/wechat/bind") { wechatJson(me) }
    on("POST", "/app/wechat/bind") {
        val u = me
        val code = str("code") ?: bad("微信授权码无效")
        val t = now()
        u.wxNick = "微信用户" + (code.hashCode().toLong() and 0xFFFF).toString().padStart(5, '0')
        u.wxAvatar = null
        if (u.wxBoundAt == null) u.wxBoundAt = t
        u.wxUpdatedAt = t
        wechatJson(u)
    }
    on("DELETE", "/app/wechat/bind") {
        val u = me
        if (withdrawals.any { it.userId == u.id && it.active }) fail(40007, "有在途提现，暂不能解绑微信")
        u.wxNick = null
        u.wxBoundAt = null
        u.wxUpdatedAt = now()
        wechatJson(u)
    }
}
