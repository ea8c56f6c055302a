/*
 * Represents one red-packet ledger row as a WalletEntry. Its amounts are read from fen-suffixed
 * JSON keys, and the shown label comes from the reason code.
 */
package app.model

import org.json.JSONObject

/**
 * 红包变动流水。
 */
data class RedPacketTransaction(
    override val id: String,
    override val type: String,
    val reason: String, // COIN_CONVERT, WITHDRAW_FREEZE, ...
    override val amount: Int,
    override val balanceAfter: Int,
    override val createdAt: String?,
    val remark: String?,
    val frozenAfter: Int?
) : WalletEntry {

    /**
     * The label depends on reason, not type. WITHDRAW_FREEZE shows as a plain withdrawal, and any
     * unlisted reason gets the generic change text.
     */
    override val label: String
        get() = when (reason) {
            "COIN_CONVERT" -> "金豆转入"
            "WITHDRAW_SUCCESS" -> "提现到账"
            "WITHDRAW_FREEZE" -> "提现"
            "WITHDRAW_REFUND" -> "提现退回"
            else -> "红包变动"
        }

    /**
     * The WalletEntry fields amount and balanceAfter are filled from amount_fen and
     * balance_fen_after, so here they hold fen. frozenAfter stays null when the key yields no int.
     */
    companion object {
        /**
         * parse（红包变动流水）：
         * - id/type/reason 走 optStringLenient 兜底空串。
         * - 整数字段 getInt 兜底 0。
         * - created_at / remark / frozen_fen_after 缺失给 null。
         */
        fun parse(json: JSONObject): RedPacketTransaction = RedPacketTransaction(
            id = JsonHelper.optStringLenient(json, "id").orEmpty(),
            type = JsonHelper.optStringLenient(json, "type").orEmpty(),
            reason = JsonHelper.optStringLenient(json, "reason").orEmpty(),
            amount = JsonHelper.getInt(json, "amount_fen", 0),
            balanceAfter = JsonHelper.getInt(json, "balance_fen_after", 0),
            createdAt = JsonHelper.optNonBlankString(json, "created_at"),
            remark = JsonHelper.optNonBlankString(json, "remark"),
            frozenAfter = JsonHelper.optIntOrNull(json, "frozen_fen_after")
        )
    }
}
