/*
 * Models one wallet transaction parsed from JSON as a WalletEntry. label is derived from reason,
 * while the inherited isCredit looks only at type, so the two fields drive different parts of the
 * display.
 */
package app.model

import org.json.JSONObject

data class WalletTransaction(
    override val id: String,
    override val type: String,
    val reason: String,
    override val amount: Int,
    override val balanceAfter: Int,
    override val createdAt: String?,
    val remark: String?,
    val frozenAfter: Int?,
) : WalletEntry {
    /**
     * Maps each known reason code to its display text, so "SHOP_REFUND" gives 兑换退回; any unknown
     * reason, including an empty one, shows 金豆变动.
     */
    override val label: String
        get() = when (reason) {
            "TASK_REWARD"       -> "任务奖励"
            "AD_REWARD"         -> "广告奖励"
            "READ_REWARD"       -> "阅读奖励"
            "INVITE_REWARD"     -> "邀请奖励"
            "REGISTER_REWARD"   -> "新人奖励"
            "MARKETING_BONUS"   -> "运营奖励"
            "SIGN_IN_REWARD"    -> "签到奖励"
            "SHOP_EXCHANGE"     -> "商城兑换"
            "SHOP_REFUND"       -> "兑换退回"
            "WITHDRAW_FREEZE"   -> "提现冻结"
            "WITHDRAW_SUCCESS"  -> "提现成功"
            "WITHDRAW_REFUND"   -> "提现退回"
            "TEAM_TRANSFER_OUT" -> "收入划入团队"
            "REDPACKET_CONVERT" -> "转入红包"
            "ADJUST"            -> "系统调整"
            else                -> "金豆变动"
        }

    companion object {
        /**
         * amount and balance_after are read with 0 as the default, but frozen_after goes through
         * optIntOrNull and so can be null; missing id, type and reason become empty strings.
         */
        fun parse(json: JSONObject) = with(JsonHelper) {
            WalletTransaction(
                json.optStringLenient("id") ?: "",
                json.optStringLenient("type") ?: "",
                json.optStringLenient("reason") ?: "",
                getInt(json, "amount", 0),
                getInt(json, "balance_after", 0),
                json.optNonBlankString("created_at"),
                json.optNonBlankString("remark"),
                json.optIntOrNull("frozen_after"),
            )
        }
    }
}
