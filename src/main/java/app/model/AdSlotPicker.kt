/*
 * Checks whether an ad slot may show now, and picks the first slot that passes. Show counts and
 * last-show times come from AdSession, and caps come from AdStrategy. pickSlot passes one nowMs to
 * every isEligible call, so all slots are judged against the same moment and day.
 */
package app.model

import session.AdSession
import dates.DateFormats

/**
 * 广告位过滤 + 选位。
 *
 * 过滤链（任一命中即跳过）：新用户屏蔽类型 / 日 IPU 配额（广告总频控）/ 单位日频控 / 间隔。
 * 选位：按传入顺序取首个通过项。
 */
object AdSlotPicker {

    /** 某广告位当前是否可展示（纯过滤，不改状态）。 */
    fun isEligible(
        slot: AdSlot,
        session: AdSession,
        strategy: AdStrategy,
        isNewUser: Boolean,
        nowMs: Long = System.currentTimeMillis()
    ): Boolean {
        val today = DateFormats.formatMillisAsDate(nowMs)
        val type = slot.adType

        // 新用户类型屏蔽
        if (isNewUser && type != null && strategy.newUserBlockTypes.contains(type.code)) return false

        // 广告总频控：日 IPU 配额
        if (strategy.dailyIpuCap > 0 && session.getDailyShowCount(today) >= strategy.dailyIpuCap) return false

        // 广告单位日频控
        if (slot.freqLimitPerDay > 0 && session.getSlotDailyShowCount(slot.code, today) >= slot.freqLimitPerDay) {
            return false
        }

        // 间隔（同广告位距上次展示不足 min_interval_sec）
        if (slot.minIntervalSec > 0) {
            // A lastShown of 0 means never shown. With minIntervalSec 30 and a show 20 s ago,
            // 20000 < 30000, so the slot is skipped.
            val lastShown = session.getLastShownAt(slot.code)
            if (lastShown > 0L && (nowMs - lastShown) < slot.minIntervalSec * 1000L) return false
        }

        return true
    }

    /**
     * 选位：按传入顺序取首个通过项，无可用返回 null。
     */
    fun pickSlot(
        slots: List<AdSlot>,
        session: AdSession,
        strategy: AdStrategy,
        isNewUser: Boolean,
        nowMs: Long = System.currentTimeMillis()
    ): AdSlot? {
        return slots
            .firstOrNull { isEligible(it, session, strategy, isNewUser, nowMs) }
    }

    /** 取展示延迟毫秒（展示前等待；0 = 立即）。 */
    fun getDelayMillis(slot: AdSlot): Long = slot.showDelaySec.coerceAtLeast(0) * 1000L
}
