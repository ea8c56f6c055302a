// Part of the stand-in for the app's backend server (test side only); see StubServer.kt.
package stubserver

import org.json.JSONObject
import java.time.Duration

internal const val CONVERT_UNIT_COINS = 1000
internal const val CONVERT_UNIT_FEN = 10
internal const val EXPECTED_HOURS = 24L
internal const val EXPEDITE_DAILY_LIMIT = 2

/** Withdraw tiers: amount in fen to daily times. */
internal val TIERS = listOf(30 to 1, 100 to 3, 500 to 2, 2000 to 1)

/** A per-invitee unlock stage: the inviter earns [amount] once the invitee's [type] reaches [threshold]. */
internal class InviteStageDef(val no: Int, val type: String, val threshold: Int, val amount: Int)

internal val INVITE_STAGES = listOf(
    InviteStageDef(1, "EARNING_TOTAL", 300, 100),
    InviteStageDef(2, "ACTIVE_DAYS", 3, 200),
    InviteStageDef(3, "TASK_COUNT", 1, 500),
)

/** Milestones by invitee count: (stage_no, threshold, amount). */
internal val INVITE_MILESTONES = listOf(Triple(1, 1, 100), Triple(2, 3, 500), Triple(3, 10, 2000))

private val WORK = setOf("TASK_REWARD", "AD_REWARD", "READ_REWARD", "SIGN_IN_REWARD")

private fun workEarned(u: User) = u.coinTx.filter { it.type == "CREDIT" && it.reason in WORK }.sumOf { it.amount }

private fun StubServer.progress(v: User, type: String): Int = when (type) {
    "EARNING_TOTAL" -> workEarned(v)
    "ACTIVE_DAYS" -> v.signs.size
    else -> enrollments.count { it.userId == v.id && it.status == "REWARDED" }
}

private fun StubServer.inviteesOf(u: User) = users.values.filter { it.inviterId == u.id }.sortedByDescending { it.invitedAt }

/** Pays inviters for stages and milestones reached since the last look. */
internal fun StubServer.settleInvites() {
    for (v in users.values.filter { it.inviterId != null }) {
        val inviter = users[v.inviterId] ?: continue
        for (s in INVITE_STAGES) {
            val key = "s:${v.id}:${s.no}"
            if (key !in inviter.invitePaid && progress(v, s.type) >= s.threshold) {
                inviter.invitePaid[key] = now()
                coin(inviter, "CREDIT", "INVITE_REWARD", s.amount, "好友${v.nickname}达成第${s.no}阶段")
            }
        }
    }
    for (u in users.values.filter { it.inviteCode != null }) {
        val count = inviteesOf(u).size
        for ((no, threshold, amount) in INVITE_MILESTONES) {
            if (count >= threshold && "m:$no" !in u.invitePaid) {
                u.invitePaid["m:$no"] = now()
                coin(u, "CREDIT", "INVITE_REWARD", amount, "邀请满 $threshold 人里程碑")
            }
        }
    }
}

private fun StubServer.stageJson(v: User, inviter: User?, s: InviteStageDef): JSONObject {
    val unlocked = inviter?.invitePaid?.containsKey("s:${v.id}:${s.no}") == true
    return obj(
        "stage_no" to s.no, "condition_type" to s.type, "threshold" to s.threshold, "amount" to s.amount,
        "progress" to progress(v, s.type), "status" to if (unlocked) "UNLOCKED" else "LOCKED",
    )
}

private fun StubServer.stageSums(v: User, inviter: User): Pair<Int, Int> {
    val (on, off) = INVITE_STAGES.partition { inviter.invitePaid.containsKey("s:${v.id}:${it.no}") }
    return on.sumOf { it.amount } to off.sumOf { it.amount }
}

/** Invite rewards the user can still unlock; shown as the wallet's `locked`. */
internal fun StubServer.lockedInvite(u: User) = inviteesOf(u).sumOf { stageSums(it, u).second }

private fun mask(name: String) = if (name.length <= 2) name.take(1) + "*" else name.take(1) + "**" + name.takeLast(1)

private fun StubServer.inviteeJson(v: User, inviter: User): JSONObject {
    val (on, off) = stageSums(v, inviter)
    return obj(
        "user_id" to v.id, "nickname" to if (v.deleted) null else mask(v.nickname), "is_guest" to v.isGuest,
        "joined_at" to v.invitedAt, "earned" to workEarned(v), "unlocked_amount" to on, "locked_amount" to off,
        "stages" to INVITE_STAGES.map { stageJson(v, inviter, it) },
    )
}

private fun StubServer.withdrawalJson(w: Withdrawal) = obj(
    "id" to w.id, "amount_fen" to w.amount, "status" to w.status,
    "wx_out_trade_no" to if (w.status in setOf("TRANSFERRING", "PAID")) w.outTradeNo else null,
    "wx_nickname" to w.wxNick, "fail_reason" to w.failReason, "created_at" to w.createdAt, "paid_at" to w.paidAt,
    "expected_paid_at" to w.createdAt.plus(Duration.ofHours(if (w.expeditedAt != null) EXPECTED_HOURS / 2 else EXPECTED_HOURS)),
    "expedited_at" to w.expeditedAt, "is_expedited" to (w.expeditedAt != null),
    "elapsed_seconds" to Duration.between(w.createdAt, w.paidAt ?: now()).seconds,
    // 打款中的单等待用户在微信确认收款
    "transfer_state" to if (w.status == "TRANSFERRING") "WAIT_USER_CONFIRM" else null,
    "transfer_confirm_query" to if (w.status == "TRANSFERRING") "mchId=stub_mch&appId=wx_stub_app&package=${w.outTradeNo}" else null,
)

internal fun StubServer.payWithdrawal(w: Withdrawal) {
    w.status = "PAID"
    w.paidAt = now()
    packet(user(w.userId), "SETTLE", "WITHDRAW_SUCCESS", w.amount, "提现到账微信")
}

internal fun StubServer.refundWithdrawal(w: Withdrawal, status: String, reason: String) {
    w.status = status
    w.failReason = reason
    packet(user(w.userId), "UNFREEZE", "WITHDRAW_REFUND", w.amount, reason)
}

private fun StubServer.remaining(u: User, tier: Pair<Int, Int>) = tier.second -
    withdrawals.count { it.userId == u.id && it.amount == tier.first && it.status != "CANCELED" && it.createdAt.day() == today() }

private fun StubServer.myWithdrawal(c: Call) =
    withdrawals.firstOrNull { it.id == c.param("id") && it.userId == c.me.id } ?: notFound("提现记录")

private fun Call.checkBlocked() {
    if (me.blocked) fail(80000, "该功能暂不可用")
}

private fun yuan(fen: Int) = if (fen % 100 == 0) "${fen / 100}" else String.format(java.util.Locale.ROOT, "%.2f", fen / 100.0).trimEnd('0')

/** Wallet, red packets, withdrawals and invites. */
internal fun StubServer.moneyRoutes() {
    on("GET", "/app/wallet") {
        val u = me
        obj(
            "balance" to u.coins, "frozen" to 0, "locked" to lockedInvite(u), "redpacket_balance_fen" to u.fen,
            "redpacket_frozen_fen" to u.frozenFen,
            "today_earned" to u.coinTx.filter { it.type == "CREDIT" && it.reason in EARNINGS && it.at.day() == today() }.sumOf { it.amount },
        )
    }
    on("GET", "/app/wallet/transactions") {
        val list = me.coinTx.filter { (q("type") == null || it.type == q("type")) && (q("reason") == null || it.reason == q("reason")) }
        page(list.reversed()) { coinTxJson(it) }
    }

    on("GET", "/app/redpackets/rules") {
        obj(
            "convert_unit_coins" to CONVERT_UNIT_COINS, "unit_fen" to CONVERT_UNIT_FEN,
            "coin_per_yuan" to CONVERT_UNIT_COINS * 100 / CONVERT_UNIT_FEN,
            "auto_convert_enabled" to false, "daily_convert_enabled" to false, "manual_convert_enabled" to true,
        )
    }
    on("POST", "/app/redpackets/convert") {
        val u = me
        val units = u.coins / CONVERT_UNIT_COINS
        if (units <= 0) return@on obj("kind" to "skipped", "coin_amount" to 0, "fen_amount" to 0)
        val coins = units * CONVERT_UNIT_COINS
        val fen = units * CONVERT_UNIT_FEN
        coin(u, "DEBIT", "REDPACKET_CONVERT", coins, "转入红包 ¥${yuan(fen)}")
        packet(u, "CREDIT", "COIN_CONVERT", fen, "$coins 金豆转入")
        obj("kind" to "converted", "coin_amount" to coins, "fen_amount" to fen)
    }
    on("GET", "/app/redpackets/transactions") {
        page(me.fenTx.filter { q("reason") == null || it.reason == q("reason") }.reversed()) { fenTxJson(it) }
    }

    on("GET", "/app/withdrawals/rules") {
        val u = me
        obj(
            "amount_tiers" to TIERS.map { obj("amount_fen" to it.first, "daily_times" to it.second, "remaining_today" to remaining(u, it)) },
            "enabled" to true, "review_threshold" to WD_REVIEW_THRESHOLD, "expected_hours" to EXPECTED_HOURS,
            "expedite_enabled" to true, "expedite_daily_limit" to EXPEDITE_DAILY_LIMIT,
        )
    }
    on("POST", "/app/withdrawals") {
        val u = me
        val key = header("Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() }?.let { "wd:${u.id}:$it" }
        key?.let { idem[it] }?.let { id -> return@on withdrawalJson(withdrawals.first { it.id == id }) }
        val amount = int("amount_fen") ?: bad("请选择提现金额")
        val tier = TIERS.firstOrNull { it.first == amount } ?: bad("提现金额不在可选档位")
        if (u.wxNick == null) fail(40006, "请先绑定微信收款账户")
        if (withdrawals.any { it.userId == u.id && it.active }) fail(40002, "同一时间仅能有一笔在途提现")
        if (remaining(u, tier) <= 0) fail(40003, "该档位今日提现次数已用完")
        if (u.fen < amount) fail(40004, "红包余额不足")
        val w = Withdrawal(nextId(), u.id, amount, now(), u.wxNick)
        withdrawals += w
        packet(u, "FREEZE", "WITHDRAW_FREEZE", amount, "提现 ¥${yuan(amount)}")
        key?.let { idem[it] = w.id }
        withdrawalJson(w)
    }
    on("GET", "/app/withdrawals") { page(withdrawals.filter { it.userId == me.id }.reversed()) { withdrawalJson(it) } }
    on("POST", "/app/withdrawals/{id}/cancel") {
        val w = myWithdrawal(this)
        if (w.status != "PENDING") bad("当前状态不可撤回")
        w.status = "CANCELED"
        packet(me, "UNFREEZE", "WITHDRAW_REFUND", w.amount, "撤回提现申请")
        withdrawalJson(w)
    }
    on("POST", "/app/withdrawals/{id}/expedite") {
        val w = myWithdrawal(this)
        if (!w.active || w.expeditedAt != null) bad("该笔提现不可加速")
        val used = withdrawals.count { it.userId == me.id && it.expeditedAt?.day() == today() }
        if (used >= EXPEDITE_DAILY_LIMIT) bad("今日加速次数已用完")
        w.expeditedAt = now()
        withdrawalJson(w)
    }

    on("GET", "/app/invite/me") {
        checkBlocked()
        val u = me
        val invitees = inviteesOf(u)
        val sums = invitees.map { stageSums(it, u) }
        val milestoneTotal = INVITE_MILESTONES.filter { "m:${it.first}" in u.invitePaid }.sumOf { it.third }
        obj(
            "code" to u.inviteCode, "applied_at" to u.invitedAt, "inviter_nickname" to u.inviterId?.let { users[it]?.nickname },
            "invitee_count" to invitees.size,
            "reward_total" to u.coinTx.filter { it.reason == "INVITE_REWARD" }.sumOf { it.amount },
            "unlocked" to sums.sumOf { it.first } + milestoneTotal, "locked" to sums.sumOf { it.second },
            "stages" to INVITE_STAGES.map { s ->
                val reached = invitees.count { u.invitePaid.containsKey("s:${it.id}:${s.no}") }
                obj("stage_no" to s.no, "condition_type" to s.type, "threshold" to s.threshold, "amount" to s.amount,
                    "progress" to reached, "status" to if (reached > 0) "UNLOCKED" else "LOCKED")
            },
            "milestones" to INVITE_MILESTONES.map { (no, threshold, amount) ->
                obj("stage_no" to no, "threshold" to threshold, "amount" to amount,
                    "reached" to (invitees.size >= threshold), "reached_at" to u.invitePaid["m:$no"])
            },
            "invitees" to invitees.take(20).map { inviteeJson(it, u) },
        )
    }
    on("GET", "/app/invite/invitees") {
        checkBlocked()
        page(inviteesOf(me)) { inviteeJson(it, me) }
    }
    on("POST", "/app/invite/bind") {
        checkBlocked()
        val u = me
        val code = str("code")?.takeIf { Regex("\\d{6}").matches(it) } ?: bad("邀请码为 6 位数字")
        if (u.inviterId != null) bad("你已填写过邀请码")
        val inviter = users.values.firstOrNull { it.inviteCode == code && !it.deleted } ?: fail(30000, "邀请码不存在")
        if (inviter === u) bad("不能填写自己的邀请码")
        if (inviter.inviterId == u.id) bad("不能互相邀请")
        if (u.createdAt.plus(Duration.ofDays(7)).isBefore(now())) bad("新人奖励已过期，无法填写邀请码")
        u.inviterId = inviter.id
        u.invitedAt = now()
        coin(u, "CREDIT", "REGISTER_REWARD", NEW_USER_REWARD, "填写邀请码新人奖励")
        obj(
            "inviter_nickname" to inviter.nickname, "new_user_reward_amount" to NEW_USER_REWARD,
            "stages" to INVITE_STAGES.map { stageJson(u, inviter, it) },
        )
    }
    on("POST", "/app/invite/apply") {
        checkBlocked()
        val u = me
        if (u.isGuest) fail(10001, "请先绑定手机号")
        if (u.inviteCode == null) {
            val taken = users.values.mapNotNull { it.inviteCode }.toSet()
            u.inviteCode = generateSequence { (100000..999999).random().toString() }.first { it !in taken }
        }
        obj("code" to u.inviteCode)
    }
}
