/*
 * Holds red-packet conversion settings read from JSON and turns coin counts into whole conversion
 * units or fen.
 */
package app.model

import org.json.JSONObject

data class RedPacketRules(
    val convertUnitCoins: Int,
    val autoConvertEnabled: Boolean,
    val dailyConvertEnabled: Boolean,
    val manualConvertEnabled: Boolean,
    val coinPerYuan: Int,
    val unitFen: Int?
) {
    /**
     * Integer division drops the remainder. For example, with convertUnitCoins 100, 250 coins
     * become 200. A non-positive unit or a null unitFen returns 0, which also avoids dividing by
     * zero.
     */
    fun roundDownToUnit(coins: Int): Int = if (convertUnitCoins > 0 && unitFen != null) (coins / convertUnitCoins) * convertUnitCoins else 0
    /**
     * This uses the same whole-unit count, multiplied by unitFen. With unit 100 and unitFen 10,
     * 250 coins give 20 fen. coinPerYuan plays no part here.
     */
    fun convertToFen(coins: Int): Int = if (convertUnitCoins > 0 && unitFen != null) (coins / convertUnitCoins) * unitFen else 0

    companion object {
        /**
         * obj may be null and is passed straight to the helper getters.
         */
        fun parse(obj: JSONObject?): RedPacketRules = RedPacketRules(
            convertUnitCoins = JsonHelper.getInt(obj, "convert_unit_coins", 0),
            autoConvertEnabled = JsonHelper.getBoolean(obj, "auto_convert_enabled", false),
            dailyConvertEnabled = JsonHelper.getBoolean(obj, "daily_convert_enabled", false),
            manualConvertEnabled = JsonHelper.getBoolean(obj, "manual_convert_enabled", false),
            coinPerYuan = JsonHelper.getInt(obj, "coin_per_yuan", 0),
            unitFen = JsonHelper.optIntOrNull(obj, "unit_fen")
        )
    }
}
