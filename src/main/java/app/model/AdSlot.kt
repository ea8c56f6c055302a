/*
 * Describes one ad slot's SDK settings and builds them from JSON through the nested parser exposed
 * as PARSER. AdSlotPicker reads its frequency, interval and delay fields to decide whether and
 * when the slot shows.
 */
package app.model

import org.json.JSONObject

/**
 * 广告位（SDK 配置）。
 */
data class AdSlot(
    val platformCode: String,
    val code: String,
    val adType: AdSlotType?,
    val priority: Int,
    val freqLimitPerDay: Int,
    val minIntervalSec: Int,
    val showDelaySec: Int
) {
    object AdSlotParser {
        fun parse(json: JSONObject): AdSlot {
            // Every numeric limit defaults to 0 when missing, and AdSlotPicker treats 0 as no
            // limit. A null adType skips the new-user type block.
            return AdSlot(
                platformCode = JsonHelper.optStringLenient(json, "platform_code").orEmpty(),
                code = JsonHelper.optStringLenient(json, "code").orEmpty(),
                adType = AdSlotType.fromCode(JsonHelper.optStringLenient(json, "ad_type")),
                priority = JsonHelper.getInt(json, "priority", 0),
                freqLimitPerDay = JsonHelper.getInt(json, "freq_limit_per_day", 0),
                minIntervalSec = JsonHelper.getInt(json, "min_interval_sec", 0),
                showDelaySec = JsonHelper.getInt(json, "show_delay_sec", 0)
            )
        }
    }


    companion object {
        val PARSER = AdSlotParser
    }
}
