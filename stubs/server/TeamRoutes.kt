// Part of the stand-in for the app's backend server (test side only); see StubServer.kt.
package stubserver

import org.json.JSONObject

internal const val TEAM_FORM_SIZE = 3
internal const val TEAM_MAX_SIZE = 10
internal const val TEAM_RATIO_BP = 1500
private val TEAM_STATUS = mapOf("forming" to "组建中", "formed" to "已成团", "dissolved" to "已解散")
private val ROLE = mapOf("leader" to "队长", "member" to "成员")
private val SHARE_LABEL = mapOf(
    "TASK_REWARD" to "任务奖励", "AD_REWARD" to "广告奖励", "READ_REWARD" to "阅读奖励", "SIGN_IN_REWARD" to "签到奖励",
    "INVITE_REWARD" to "邀请奖励", "REGISTER_REWARD" to "新人奖励",
)

internal fun StubServer.teamOf(u: User): Team? = u.teamNo?.let { teams[it] }?.takeIf { it.status != "dissolved" }

private fun Team.memberOf(u: User) = members.lastOrNull { it.userId == u.id && !it.left }

private fun teamInfo(t: Team) = obj(
    "team_no" to t.no, "name" to t.name, "status" to t.status, "status_label" to TEAM_STATUS[t.status],
    "member_count" to t.active.size, "form_size" to TEAM_FORM_SIZE, "max_size" to TEAM_MAX_SIZE,
    "formed" to (t.formedAt != null), "formed_at" to t.formedAt,
)

private fun StubServer.teamMe(u: User): JSONObject {
    val t = teamOf(u)
    val m = t?.memberOf(u)
    return obj(
        "enabled" to true, "state" to (m?.role ?: "none"),
        "config" to obj("form_size" to TEAM_FORM_SIZE, "max_size" to TEAM_MAX_SIZE, "income_ratio_bp" to TEAM_RATIO_BP),
        "team" to t?.let { teamInfo(it) },
        "my" to m?.let { obj("role" to it.role, "role_label" to ROLE[it.role], "contributed_total" to it.contributed, "joined_at" to it.joinedAt) },
        "balance" to t?.fund,
    )
}

private fun fundResult(kind: String, amount: Int, already: Boolean) = obj("kind" to kind, "amount" to amount, "already" to already)

/** Moves [TEAM_RATIO_BP] of a formed-team member's earning into the team fund. */
internal fun StubServer.teamShare(u: User, amount: Int, reason: String) {
    val t = teamOf(u)?.takeIf { it.formedAt != null } ?: return
    val m = t.memberOf(u) ?: return
    val share = amount * TEAM_RATIO_BP / 10000
    if (share <= 0) return
    coin(u, "DEBIT", "TEAM_TRANSFER_OUT", share, "${SHARE_LABEL[reason] ?: "收入"}划入团队")
    m.contributed += share
    t.fund += share
    t.funds += FundRow(nextId(), "contribution", "成员贡献", share, t.fund, u.nickname, SHARE_LABEL[reason], now())
}

/** Removes a deleted account from its team; a leader's team is dissolved. */
internal fun StubServer.dropFromTeam(u: User) {
    val t = teamOf(u) ?: return
    val m = t.memberOf(u) ?: return
    if (m.role == "leader") dissolve(t) else m.left = true
    u.teamNo = null
}

private fun StubServer.dissolve(t: Team) {
    t.status = "dissolved"
    t.members.forEach { m -> m.left = true; users[m.userId]?.let { if (it.teamNo == t.no) it.teamNo = null } }
}

/** Runs a fund action once per Idempotency-Key; a replay answers the stored result with `already:true`. */
private fun StubServer.once(c: Call, scope: String, action: () -> JSONObject): JSONObject {
    val key = c.header("Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() }?.let { "$scope:${c.me.id}:$it" }
    key?.let { idem[it] }?.let { return JSONObject(it).put("already", true) }
    return action().also { r -> key?.let { idem[it] = r.toString() } }
}

/** Team create/join/leave/dissolve, members and the team fund. */
internal fun StubServer.teamRoutes() {
    fun Call.blocked() {
        if (me.blocked) fail(80000, "该功能暂不可用")
    }
    on("GET", "/app/team/me") { blocked(); teamMe(me) }
    on("GET", "/app/team/peek") {
        blocked()
        val t = q("team_no")?.let { teams[it] }
        val reason = when {
            t == null -> "not_found"
            t.status == "dissolved" -> "dissolved"
            t.active.size >= TEAM_MAX_SIZE -> "full"
            teamOf(me) != null -> "joined"
            else -> ""
        }
        obj("found" to (t != null), "can_join" to reason.isEmpty(), "reason" to reason.ifEmpty { null }, "team" to t?.let { teamInfo(it) })
    }
    on("POST", "/app/team/create") {
        blocked()
        val u = me
        if (teamOf(u) != null) bad("你已加入团队")
        val name = str("name")?.takeIf { it.length in 2..12 } ?: bad("团队名称需为 2-12 个字")
        val no = generateSequence { (10_000_000..99_999_999).random().toString() }.first { it !in teams }
        val t = Team(no, name, now())
        t.members += Member(u.id, "leader", t.createdAt)
        teams[no] = t
        u.teamNo = no
        teamMe(u)
    }
    on("POST", "/app/team/join") {
        blocked()
        val u = me
        val t = str("team_no")?.let { teams[it] } ?: notFound("团队")
        if (t.status == "dissolved") bad("团队已解散")
        if (teamOf(u) != null) bad("你已加入团队")
        if (t.active.size >= TEAM_MAX_SIZE) bad("团队人数已满")
        t.members += Member(u.id, "member", now())
        u.teamNo = t.no
        if (t.formedAt == null && t.active.size >= TEAM_FORM_SIZE) {
            t.formedAt = now()
            t.status = "formed"
        }
        teamMe(u)
    }
    on("POST", "/app/team/leave") {
        blocked()
        val u = me
        val m = teamOf(u)?.memberOf(u) ?: bad("你还没有加入团队")
        if (m.role == "leader") bad("队长不能退出，请解散团队")
        m.left = true
        u.teamNo = null
        teamMe(u)
    }
    on("GET", "/app/team/members") {
        blocked()
        val t = teamOf(me)
        val rows = t?.members.orEmpty().sortedWith(compareBy<Member> { it.left }.thenBy { it.role != "leader" })
        page(rows) { m ->
            val mu = users[m.userId]
            obj(
                "user_id" to m.userId, "nickname" to mu?.takeIf { !it.deleted }?.nickname, "avatar_url" to mu?.avatarUrl,
                "role" to m.role, "role_label" to ROLE[m.role], "contributed_total" to m.contributed,
                "joined_at" to m.joinedAt, "left" to m.left, "is_me" to (m.userId == me.id),
            )
        }
    }
    on("GET", "/app/team/funds") {
        blocked()
        page(teamOf(me)?.funds.orEmpty().reversed()) {
            obj(
                "id" to it.id, "kind" to it.kind, "kind_label" to it.label, "amount" to it.amount, "balance_after" to it.after,
                "nickname" to it.nickname, "remark" to it.remark, "created_at" to it.at,
            )
        }
    }
    on("POST", "/app/team/extract") {
        blocked()
        val u = me
        val t = teamOf(u) ?: bad("你还没有加入团队")
        if (t.memberOf(u)?.role != "leader") bad("仅队长可提取团队资金")
        once(this, "extract") {
            val amount = int("amount") ?: 0
            if (t.fund <= 0 || amount <= 0) return@once fundResult("skipped", 0, false)
            if (amount > t.fund) bad("提取金额超过团队余额")
            t.fund -= amount
            t.funds += FundRow(nextId(), "extract", "提取到金豆", amount, t.fund, u.nickname, null, now())
            coin(u, "CREDIT", "TEAM_EXTRACT", amount, "团队资金提取")
            fundResult("extracted", amount, false)
        }
    }
    on("POST", "/app/team/dissolve") {
        blocked()
        val u = me
        val t = str("team_no")?.let { teams[it] } ?: notFound("团队")
        if (t.members.none { it.userId == u.id && it.role == "leader" }) bad("仅队长可解散团队")
        if (t.status == "dissolved") return@on fundResult("skipped", 0, true)
        once(this, "dissolve") {
            val amount = t.fund
            if (amount > 0) {
                t.fund = 0
                t.funds += FundRow(nextId(), "dissolve", "解散结算", amount, 0, u.nickname, null, now())
                coin(u, "CREDIT", "TEAM_EXTRACT", amount, "团队解散结算")
            }
            dissolve(t)
            fundResult("dissolved", amount, false)
        }
    }
}
