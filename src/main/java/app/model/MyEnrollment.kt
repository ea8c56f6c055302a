/*
 * Wraps one enrollment record parsed from JSON and turns its status code into a display label.
 */
package app.model

import org.json.JSONObject

data class MyEnrollment(
    val id: String,
    val status: String,
    val rejectReason: String?,
    val rewardAmount: Int?
) {
    /**
     * Any status outside the seven listed codes, including the empty string fromJson yields for a
     * missing status, gets the generic in-progress label.
     */
    val statusLabel: String get() = when (status) {
        "ENROLLED" -> "已报名·等待执行"
        "SUBMITTED" -> "已提交·等待验收"
        "VERIFIED" -> "验收通过·发奖中"
        "REWARDED" -> "已发奖"
        "REJECTED" -> "未通过"
        "EXPIRED" -> "已过期"
        "CANCELED" -> "已取消"
        else -> "进行中"
    }

    companion object {
        /**
         * Arguments are positional, so they must stay in the order id, status, rejectReason,
         * rewardAmount.
         */
        fun fromJson(json: JSONObject): MyEnrollment =
            MyEnrollment(
                JsonHelper.optStringLenient(json, "id").orEmpty(),
                JsonHelper.optStringLenient(json, "status").orEmpty(),
                JsonHelper.optNonBlankString(json, "reject_reason"),
                JsonHelper.optIntOrNull(json, "reward_amount")
            )
    }
}
