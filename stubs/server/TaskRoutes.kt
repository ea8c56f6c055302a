// Part of the stand-in for the app's backend server (test side only); see StubServer.kt.
package stubserver

import org.json.JSONObject
import java.time.LocalDate
import java.time.YearMonth

internal val LADDER = listOf(10, 20, 30, 40, 50, 60, 100)
internal const val MAKEUP_PER_MONTH = 3
private val FINAL = setOf("CANCELED", "REJECTED", "REWARDED", "EXPIRED")

private fun StubServer.task(id: String) = content.tasks.firstOrNull { it.id == id } ?: notFound("任务")

private fun StubServer.mine(t: Task, u: User?) = enrollments.filter { it.task == t && it.userId == u?.id && it.status != "CANCELED" }

private fun StubServer.enrollState(t: Task, u: User?): String {
    val mine = mine(t, u)
    if (mine.isNotEmpty() && mine.size >= t.perUserLimit) {
        return when (mine.last().status) { "REJECTED" -> "rejected"; "REWARDED" -> "rewarded"; else -> "enrolled" }
    }
    val n = now()
    return when {
        n.isBefore(t.startAt) -> "not_started"
        n.isAfter(t.endAt) -> "finished"
        t.quota > 0 && enrollments.count { it.task == t && it.status != "CANCELED" } >= t.quota -> "full"
        else -> "available"
    }
}

private fun canSubmit(e: Enrollment?, i: Int): Boolean =
    e != null && e.status == "ENROLLED" && now().isBefore(e.deadline) &&
        e.stages[i].status in setOf("PENDING", "RETURNED") && e.stages.take(i).all { it.status == "COMPLETED" }

private fun stageJson(def: StageDef, e: Enrollment?, i: Int): JSONObject {
    val s = e?.stages?.get(i)
    return obj(
        "code" to def.code, "title" to def.title, "instruction" to def.instruction, "status" to (s?.status ?: "PENDING"),
        "start_at" to s?.startAt, "submit_deadline" to e?.deadline, "provider_result" to null,
        "reject_reason" to s?.rejectReason, "rewarded_amount" to s?.rewarded, "reward_amount" to def.reward,
        "requirements" to def.reqs.map {
            obj(
                "code" to it.code, "title" to it.title, "kind" to it.kind, "example_url" to null, "min_count" to it.min,
                "max_count" to it.max, "instruction" to if (it.kind == "TEXT") "请如实填写" else "上传 ${it.min}-${it.max} 张清晰截图",
            )
        },
        "submissions" to s?.subs.orEmpty().map { sub ->
            obj(
                "id" to sub.id, "version" to sub.version, "status" to sub.status, "review_reason" to sub.reviewReason,
                "created_at" to sub.at,
                "evidence" to sub.evidence.map { (code, text, images) ->
                    obj("requirement_code" to code, "text" to text, "images" to images.map { obj("id" to it.id, "url" to it.url) })
                },
            )
        },
        "can_submit" to canSubmit(e, i),
    )
}

private fun StubServer.taskJson(t: Task, u: User?): JSONObject {
    val mine = mine(t, u).lastOrNull()
    return obj(
        "id" to t.id, "title" to t.title, "description" to t.description,
        "reward_mode" to if (t.rewardMax != null) "RANGE" else "FIXED", "reward_amount" to t.reward,
        "reward_max_amount" to t.rewardMax, "enroll_start_at" to t.startAt, "enroll_end_at" to t.endAt,
        "execute_deadline" to (mine?.deadline ?: t.endAt.plusSeconds(t.executeHours * 3600)),
        "quota" to t.quota, "enrolled_count" to enrollments.count { it.task == t && it.status != "CANCELED" },
        "per_user_limit" to t.perUserLimit, "pinned" to t.pinned, "enroll_state" to enrollState(t, u),
        "my_enrollment" to mine?.let {
            obj("id" to it.id, "status" to it.status, "reject_reason" to it.rejectReason, "reward_amount" to (it.rewarded ?: t.reward))
        },
        "provider_landing_url" to t.landingUrl,
        "execution_plan" to obj("scenario" to t.scenario, "stages" to t.stages.mapIndexed { i, d -> stageJson(d, mine, i) }),
    )
}

private fun enrollmentJson(e: Enrollment) = obj(
    "id" to e.id, "task_id" to e.task.id, "task_title" to e.task.title, "task_description" to e.task.description,
    "status" to e.status, "reject_reason" to e.rejectReason, "reward_amount" to e.task.reward,
    "reward_max_amount" to e.task.rewardMax, "rewarded_amount" to e.rewarded, "execute_deadline" to e.deadline,
    "created_at" to e.createdAt, "updated_at" to e.updatedAt,
    "receipts" to e.receipts.map { obj("receipt_id" to it.first, "verified" to true, "created_at" to it.second) },
    "stages" to e.task.stages.mapIndexed { i, d -> stageJson(d, e, i) },
)

private fun StubServer.myEnrollment(c: Call) =
    enrollments.firstOrNull { it.id == c.param("eid") && it.userId == c.me.id } ?: notFound("报名记录")

/** Re-derives an open enrollment's status from its stages; all stages done pays out. */
private fun StubServer.recompute(e: Enrollment) {
    if (e.status in FINAL) return
    val st = e.stages.map { it.status }
    e.updatedAt = now()
    e.status = when {
        st.all { it == "COMPLETED" } -> {
            e.rewarded = e.stages.sumOf { it.rewarded ?: 0 }
            e.receipts += ("RC" + e.id + e.updatedAt.epochSecond) to e.updatedAt
            "REWARDED"
        }
        st.all { it == "SUBMITTED" || it == "COMPLETED" } -> "SUBMITTED"
        else -> "ENROLLED"
    }
}

/** Applies a review outcome to the stage's latest submission. */
internal fun StubServer.review(e: Enrollment, s: Stage, outcome: String, reason: String?) {
    val sub = s.subs.firstOrNull()
    check(sub != null && s.status == "SUBMITTED") { "stage ${s.def.code} has nothing awaiting review" }
    sub.status = outcome
    sub.reviewReason = reason
    when (outcome) {
        "APPROVED" -> {
            s.status = "COMPLETED"
            s.rewarded = s.def.reward
            if (s.def.reward > 0) coin(user(e.userId), "CREDIT", "TASK_REWARD", s.def.reward, "${e.task.title}·${s.def.title}")
        }
        "RETURNED" -> { s.status = "RETURNED"; s.rejectReason = reason ?: "材料不清晰，请补交" }
        "REJECTED" -> {
            s.status = "REJECTED"
            s.rejectReason = reason ?: "材料不符合要求"
            e.status = "REJECTED"
            e.rejectReason = s.rejectReason
            e.updatedAt = now()
        }
        else -> error("unknown outcome $outcome")
    }
    recompute(e)
}

/** Time-driven task steps: auto-approve submissions after [delay] seconds, expire overdue enrollments. */
internal fun StubServer.advanceTasks(delay: Long) {
    val t = now()
    for (e in enrollments) {
        if (delay >= 0) for (s in e.stages) {
            val sub = s.subs.firstOrNull()
            if (s.status == "SUBMITTED" && sub != null && !sub.at.plusSeconds(delay).isAfter(t)) review(e, s, "APPROVED", null)
        }
        if (e.status == "ENROLLED" && t.isAfter(e.deadline)) {
            e.status = "EXPIRED"
            e.updatedAt = t
            e.stages.filter { it.status in setOf("PENDING", "RETURNED") }.forEach { it.status = "EXPIRED" }
        }
    }
}

private fun ladder(streak: Int) = LADDER[(streak.coerceAtLeast(1) - 1).coerceAtMost(LADDER.size - 1)]

private fun User.streakAt(d: LocalDate): Int {
    var n = 0
    var x = d
    while (x in signs) { n++; x = x.minusDays(1) }
    return n
}

private fun User.streak(): Int = if (today() in signs) streakAt(today()) else streakAt(today().minusDays(1))
private fun User.makeupLeft() = MAKEUP_PER_MONTH - (makeups[YearMonth.from(today()).toString()] ?: 0)
private fun User.todayReward() = signs[today()] ?: ladder(streakAt(today().minusDays(1)) + 1)
private fun User.tomorrowReward() =
    if (today() in signs) ladder(streakAt(today()) + 1) else ladder(streakAt(today().minusDays(1)) + 2)

private fun signResult(u: User, already: Boolean, reward: Int) = obj(
    "already" to already, "continuous_days" to u.streak(), "reward_coin" to reward, "balance_after" to u.coins,
    "tomorrow_reward" to u.tomorrowReward(),
)

/** Tasks, enrollments with staged evidence, and the daily sign-in. */
internal fun StubServer.taskRoutes() {
    on("GET", "/app/tasks") {
        val u = me
        val list = content.tasks.filter {
            when (q("scope")) {
                "available" -> enrollState(it, u) == "available"
                "mine" -> mine(it, u).isNotEmpty()
                else -> true
            }
        }.sortedWith(compareBy<Task> { !it.pinned }.thenBy { enrollState(it, u) != "available" })
        page(list) { taskJson(it, u) }
    }
    on("GET", "/app/tasks/{id}") { taskJson(task(param("id")), me) }
    on("POST", "/app/tasks/{id}/enroll") {
        val u = me
        val t = task(param("id"))
        if (u.isGuest) fail(20008, "请先绑定手机号")
        when (enrollState(t, u)) {
            "available" -> Unit
            "not_started" -> bad("报名尚未开始")
            "finished" -> bad("报名已结束")
            "full" -> bad("名额已满")
            else -> bad("你已报名该任务")
        }
        val e = Enrollment(nextId(), t, u.id, now())
        enrollments += e
        obj("enrollment_id" to e.id, "status" to e.status)
    }
    on("GET", "/app/tasks/enrollments") {
        page(enrollments.filter { it.userId == me.id }.reversed()) { enrollmentJson(it) }
    }
    on("GET", "/app/tasks/enrollments/{eid}") { enrollmentJson(myEnrollment(this)) }
    on("POST", "/app/tasks/enrollments/{eid}/cancel") {
        val e = myEnrollment(this)
        val untouched = e.stages.all { it.status == "PENDING" && it.subs.isEmpty() }
        if (e.status != "ENROLLED" || !untouched || !now().isBefore(e.deadline)) bad("当前报名不可撤回")
        e.status = "CANCELED"
        e.updatedAt = now()
        obj("status" to e.status)
    }
    on("POST", "/app/tasks/enrollments/{eid}/stages/{code}/images") {
        val e = myEnrollment(this)
        val i = e.stages.indexOfFirst { it.def.code == param("code") }.takeIf { it >= 0 } ?: notFound("任务阶段")
        if (!canSubmit(e, i)) bad("当前阶段不可上传材料")
        val (bytes, fields) = upload()
        val req = e.stages[i].def.reqs.firstOrNull { it.code == fields["requirement_code"] && it.kind != "TEXT" }
            ?: bad("材料项不存在")
        val img = Image(nextId(), storeFile(bytes).second, e.id)
        e.images += img
        obj("id" to img.id, "url" to img.url, "requirement_code" to req.code)
    }
    on("POST", "/app/tasks/enrollments/{eid}/stages/{code}/submit") {
        val e = myEnrollment(this)
        val i = e.stages.indexOfFirst { it.def.code == param("code") }.takeIf { it >= 0 } ?: notFound("任务阶段")
        val s = e.stages[i]
        if (!canSubmit(e, i)) bad("当前阶段不可提交")
        val arr = body.optJSONArray("evidence") ?: bad("请提交材料")
        val given = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.associateBy { it.optString("requirement_code") }
        val evidence = s.def.reqs.map { r ->
            val item = given[r.code]
            if (r.kind == "TEXT") {
                val text = item?.takeIf { !it.isNull("text") }?.optString("text")?.trim().orEmpty()
                if (text.isEmpty() || text.length > 2000) bad("请填写「${r.title}」（不超过 2000 字）")
                Triple(r.code, text, emptyList())
            } else {
                val ids = item?.optJSONArray("image_ids")?.let { a -> (0 until a.length()).map { a.opt(it).toString() } }.orEmpty()
                val images = ids.map { id -> e.images.firstOrNull { it.id == id } ?: bad("图片不存在，请重新上传") }
                if (images.size !in r.min..r.max) bad("「${r.title}」需上传 ${r.min}-${r.max} 张图片")
                Triple<String, String?, List<Image>>(r.code, null, images)
            }
        }
        val sub = Submission(nextId(), (s.subs.firstOrNull()?.version ?: 0) + 1, "PENDING", null, evidence, now())
        s.subs.add(0, sub)
        s.status = "SUBMITTED"
        s.rejectReason = null
        recompute(e)
        obj("submission_id" to sub.id, "version" to sub.version)
    }

    on("GET", "/app/sign-in") {
        val u = me
        obj(
            "signed_today" to (today() in u.signs), "continuous_days" to u.streak(), "today_reward" to u.todayReward(),
            "tomorrow_reward" to u.tomorrowReward(), "makeup_days" to u.makeupLeft(), "ladder" to LADDER,
        )
    }
    on("POST", "/app/sign-in") {
        val u = me
        if (today() in u.signs) return@on signResult(u, true, 0)
        val reward = u.todayReward()
        u.signs[today()] = reward
        coin(u, "CREDIT", "SIGN_IN_REWARD", reward, "连续签到第 ${u.streak()} 天")
        signResult(u, false, reward)
    }
    on("POST", "/app/sign-in/makeup") {
        val u = me
        val d = str("sign_date")?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: bad("补签日期格式不正确")
        if (!d.isBefore(today()) || YearMonth.from(d) != YearMonth.from(today())) bad("只能补签本月之前的日子")
        if (d in u.signs) bad("该日期已签到")
        if (u.makeupLeft() <= 0) bad("本月补签次数已用完")
        val reward = ladder(u.streakAt(d.minusDays(1)) + 1)
        u.signs[d] = reward
        u.makeups.merge(YearMonth.from(d).toString(), 1, Int::plus)
        coin(u, "CREDIT", "SIGN_IN_REWARD", reward, "补签 $d")
        signResult(u, false, reward)
    }
    on("GET", "/app/sign-in/calendar") {
        val u = me
        val now = YearMonth.from(today())
        val year = q("year")?.toIntOrNull() ?: now.year
        val month = q("month")?.toIntOrNull()?.takeIf { it in 1..12 } ?: now.monthValue
        val ym = YearMonth.of(year, month)
        val days = (1..ym.lengthOfMonth()).map { n ->
            val d = ym.atDay(n)
            val signed = d in u.signs
            val past = d.isBefore(today())
            obj(
                "date" to d, "day" to n,
                "status" to when { signed -> "signed"; d == today() -> "today"; past -> "missed"; else -> "future" },
                "reward_coin" to (u.signs[d] ?: if (d == today()) u.todayReward() else 0),
                "continuous_days" to if (signed) u.streakAt(d) else 0,
                "can_makeup" to (past && !signed && ym == now && u.makeupLeft() > 0),
                "can_sign" to (d == today() && !signed),
            )
        }
        obj(
            "year" to year, "month" to month, "makeup_days" to u.makeupLeft(), "signed_today" to (today() in u.signs),
            "continuous_days" to u.streak(), "today_reward" to u.todayReward(), "ladder" to LADDER, "days" to days,
        )
    }
}
