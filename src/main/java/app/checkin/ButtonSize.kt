package app.checkin

/**
 * 签到月历的月份换算。
 */
internal object ButtonSize {
    /** 把 year/month（1 起）平移 delta 个月，返回新的年、月。 */
    fun shiftMonth(year: Int, month: Int, delta: Int): Pair<Int, Int> {
        // Counts months from year 0 so floorDiv/floorMod handle any delta; 2024/1 with delta -1
        // gives 24287, so 2023/12.
        val index = year * 12 + (month - 1) + delta
        return Pair(Math.floorDiv(index, 12), Math.floorMod(index, 12) + 1)
    }
}
