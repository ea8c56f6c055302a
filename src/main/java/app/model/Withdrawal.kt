/*
 * Models one withdrawal request parsed from JSON and derives UI state from its status string and
 * transfer state. fromJson reads all fourteen fields through JsonHelper, and the computed
 * properties below compare status against fixed uppercase codes, so a status spelled any other way
 * falls through every check.
 */
package app.model

import org.json.JSONObject

data class Withdrawal(
    val id: String,
    val amountFen: Int,
    val status: String,
    val wxOutTradeNo: String?,
    val wxNickname: String?,
    val failReason: String?,
    val createdAt: String?,
    val paidAt: String?,
    val expectedPaidAt: String?,
    val expeditedAt: String?,
    val isExpedited: Boolean,
    val elapsedSeconds: Int?,
    val transferState: String?,
    val transferConfirmQuery: String?
) {
    val isPending: Boolean get() = status == "PENDING"
    /**
     * PENDING, APPROVED and TRANSFERRING count as in flight; PAID, REJECTED, FAILED, CANCELED and
     * REFUNDED do not.
     */
    val isActive: Boolean get() = status == "PENDING" || status == "APPROVED" || status == "TRANSFERRING"
    /**
     * For example status APPROVED with isExpedited false gives true, while the same status with
     * isExpedited true gives false.
     */
    val isExpediteAvailable: Boolean get() = isActive && !isExpedited
    val isWaitingUserConfirm: Boolean get() = transferState == "WAIT_USER_CONFIRM"

    /**
     * A missing status parses to an empty string and, like any unlisted code, falls to the generic
     * processing label.
     */
    val statusLabel: String get() = when (status) {
        "PENDING" -> "待审核"
        "APPROVED" -> "审核通过·待打款"
        "TRANSFERRING" -> "打款中"
        "PAID" -> "已到账"
        "REJECTED" -> "已驳回"
        "FAILED" -> "打款失败"
        "CANCELED" -> "已撤回"
        "REFUNDED" -> "已退回"
        else -> "处理中"
    }

    companion object {
        /**
         * id and status use orEmpty so they are never null; isExpedited gets false as its default.
         */
        fun fromJson(json: JSONObject): Withdrawal = Withdrawal(
            id = JsonHelper.optStringLenient(json, "id").orEmpty(),
            amountFen = JsonHelper.getInt(json, "amount_fen", 0),
            status = JsonHelper.optStringLenient(json, "status").orEmpty(),
            wxOutTradeNo = JsonHelper.optNonBlankString(json, "wx_out_trade_no"),
            wxNickname = JsonHelper.optNonBlankString(json, "wx_nickname"),
            failReason = JsonHelper.optNonBlankString(json, "fail_reason"),
            createdAt = JsonHelper.optNonBlankString(json, "created_at"),
            paidAt = JsonHelper.optNonBlankString(json, "paid_at"),
            expectedPaidAt = JsonHelper.optNonBlankString(json, "expected_paid_at"),
            expeditedAt = JsonHelper.optNonBlankString(json, "expedited_at"),
            isExpedited = JsonHelper.getBoolean(json, "is_expedited", false),
            elapsedSeconds = JsonHelper.optIntOrNull(json, "elapsed_seconds"),
            transferState = JsonHelper.optNonBlankString(json, "transfer_state"),
            transferConfirmQuery = JsonHelper.optNonBlankString(json, "transfer_confirm_query")
        )
    }
}
