/*
 * Outcome of opening WeChat to confirm a payment: either launched, or failed with a message.
 */
package app.transfer

/** 拉起微信确认收款的结果。 */
sealed interface TransferResult {
    data object Launched : TransferResult

    data class Failed(val message: String) : TransferResult
}
