/*
 * Wraps the outcome of a red-packet conversion, with a kind tag plus coin and fen amounts.
 */
package app.model

import org.json.JSONObject

/**
 * 红包兑换结果。
 */
data class RedPacketConvertResult(
    /** "converted" 表示成功；其他值表示未兑换 */
    val kind: String,
    val coinAmount: Int,
    val fenAmount: Int
) {
    /**
     * Any kind other than exactly "converted" counts as not converted, including the default kind
     * when obj is null.
     */
    val isNotConverted: Boolean get() = kind != "converted"

    companion object {
        /**
         * A null obj yields zero coin and fen amounts.
         */
        fun parse(obj: JSONObject?): RedPacketConvertResult = RedPacketConvertResult(
            kind = obj?.let { JsonHelper.optStringLenient(it, "kind") }.orEmpty(),
            coinAmount = obj?.let { JsonHelper.getInt(it, "coin_amount", 0) } ?: 0,
            fenAmount = obj?.let { JsonHelper.getInt(it, "fen_amount", 0) } ?: 0
        )
    }
}
