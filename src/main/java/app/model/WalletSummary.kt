/*
 * Holds wallet totals parsed from JSON, and each of the six reads passes 0 as the default to
 * getInt.
 */
package app.model

import org.json.JSONObject

data class WalletSummary(
    val balance: Int,
    val frozen: Int,
    val locked: Int,
    val redPacketBalanceFen: Int,
    val redPacketFrozenFen: Int,
    val todayEarned: Int = 0,
) {
    companion object {
        /**
         * EMPTY relies on the default for todayEarned, so all six fields are 0.
         */
        val EMPTY = WalletSummary(0, 0, 0, 0, 0)

        /**
         * json may be null and is passed to each getInt call unchanged.
         */
        fun parse(json: JSONObject?) = with(JsonHelper) {
            WalletSummary(
                getInt(json, "balance", 0),
                getInt(json, "frozen", 0),
                getInt(json, "locked", 0),
                getInt(json, "redpacket_balance_fen", 0),
                getInt(json, "redpacket_frozen_fen", 0),
                getInt(json, "today_earned", 0),
            )
        }
    }
}
