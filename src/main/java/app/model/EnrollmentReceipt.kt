/*
 * Parses a registration receipt from JSON into its id, verification flag and optional creation
 * time, falling back to defaults when fields are absent.
 */
package app.model

import org.json.JSONObject

/**
 * 注册小票。
 */
data class EnrollmentReceipt(
    val receiptId: String,
    val verified: Boolean,
    val createdAt: String?
) {
    /**
     * Null string results become empty, so receiptId is never null.
     */
    companion object {
        /**
         * parse：
         * - receipt_id 缺失时兜底空串；
         * - verified 默认 false；
         * - created_at 走 optNonBlankString。
         */
        fun parse(json: JSONObject): EnrollmentReceipt = EnrollmentReceipt(
            receiptId = JsonHelper.optStringLenient(json, "receipt_id").orEmpty(),
            verified = JsonHelper.getBoolean(json, "verified", false),
            createdAt = JsonHelper.optNonBlankString(json, "created_at")
        )
    }
}
