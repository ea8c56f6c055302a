/*
 * Holds the ad aggregation settings and builds them from JSON: parse maps the platforms and slots
 * arrays through each type's PARSER, reads the strategy sub-object and the ads_disabled flag,
 * while EMPTY gives a config with no platforms or slots, a zeroed strategy and ads not disabled.
 */
package app.model

import org.json.JSONObject

/**
 * 广告聚合配置。
 *
 * - [platforms]：平台集合；
 * - [slots]：逻辑广告位集合；
 * - [strategy]：全局策略；
 * - [adsDisabled]：全局停投开关。
 */
data class AdConfig(
    val platforms: List<AdPlatform>,
    val slots: List<AdSlot>,
    val strategy: AdStrategy,
    val adsDisabled: Boolean,
) {
    /** 按广告类型筛选广告位。 */
    fun slotsOfType(type: AdSlotType): List<AdSlot> = slots.filter { it.adType == type }

    companion object {
        val EMPTY: AdConfig = AdConfig(
            platforms = emptyList(),
            slots = emptyList(),
            strategy = AdStrategy(0, 0, emptyList()),
            adsDisabled = false,
        )

        /**
         * json may be null, and every helper here is called on it without a null check, so each
         * takes a nullable receiver; ads_disabled falls back to false.
         */
        fun parse(json: JSONObject?): AdConfig = AdConfig(
            platforms = json.getObjectList("platforms").map { AdPlatform.PARSER.parse(it) },
            slots = json.getObjectList("slots").map { AdSlot.PARSER.parse(it) },
            strategy = AdStrategy.parse(json.optJsonObject("strategy")),
            adsDisabled = json.getBoolean("ads_disabled", false),
        )
    }
}
