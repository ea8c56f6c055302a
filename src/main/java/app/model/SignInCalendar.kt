/*
 * Parses a month view of sign-in data into SignInCalendar, reusing SignInStatus.parseLadder for
 * the reward ladder and SignInDay.parse for each day entry. getStartWeekday then reads only the
 * first day's date string, so a calendar grid knows how many blank cells to put before it.
 */
package app.model

import java.util.Calendar
import org.json.JSONObject

/**
 * 签到日历月视图聚合快照。
 *
 * - [year] / [month]：年 / 月。
 * - [makeupDays]：补签次数。
 * - [signedToday]：今日是否已签。
 * - [continuousDays]：连续签到天数。
 * - [todayReward]：今日签到奖励。
 * - [ladder]：奖励阶梯。
 * - [days]：月内每天一项。
 *
 * `days` 中 `status` 取值包括：
 *   - "signed"      — 已签到
 *   - "today"       — 今日
 */
data class SignInCalendar(
    val year: Int,
    val month: Int,
    val makeupDays: Int,
    val signedToday: Boolean,
    val continuousDays: Int,
    val todayReward: Int,
    val ladder: List<Int>,
    val days: List<SignInDay>
) {

    /**
     * [days] 中第一天的星期（0=周日 .. 6=周六），给网格布局做前置空位用。
     *
     * 日期格式异常时返回 0。
     */
    fun getStartWeekday(): Int {
        val first = days.firstOrNull() ?: return 0
        return runCatching {
            val parts = first.date.split("-")
            // This return exits getStartWeekday itself because runCatching is inline. A date with
            // fewer than two dashes yields 0, and a non-numeric part throws an exception that
            // getOrDefault turns into 0.
            if (parts.size < 3) return 0
            val y = parts[0].toInt()
            // Calendar months are zero-based, so a month part of 03 becomes index 2.
            val mi = parts[1].toInt() - 1
            val d = parts[2].toInt()
            // Calendar is lenient by default, so an out-of-range day such as 32 rolls into the
            // next month instead of failing.
            val cal = Calendar.getInstance().apply {
                set(y, mi, d)
            }
            // Calendar.DAY_OF_WEEK：1=周日..7=周六 → 改成 0=周日..6=周六
            cal.get(Calendar.DAY_OF_WEEK) - 1
        }.getOrDefault(0)
    }

    companion object {

        fun parse(json: JSONObject?): SignInCalendar {
            val year = JsonHelper.getInt(json, "year", 0)
            val month = JsonHelper.getInt(json, "month", 0)
            val makeupDays = JsonHelper.getInt(json, "makeup_days", 0)
            val signedToday = JsonHelper.getBoolean(json, "signed_today", false)
            val continuousDays = JsonHelper.getInt(json, "continuous_days", 0)
            val todayReward = JsonHelper.getInt(json, "today_reward", 0)
            val ladder = SignInStatus.parseLadder(json)
            val days = JsonHelper.getObjectList(json, "days")
                .map { SignInDay.parse(it) }
            return SignInCalendar(
                year = year,
                month = month,
                makeupDays = makeupDays,
                signedToday = signedToday,
                continuousDays = continuousDays,
                todayReward = todayReward,
                ladder = ladder,
                days = days
            )
        }
    }
}
