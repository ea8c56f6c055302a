/*
 * Models one rung of an invite reward ladder parsed from JSON. It also derives a display label
 * from the condition type and an unlocked flag from the status string.
 */
package app.model

import org.json.JSONObject

/** 邀请阶梯进度。 */
data class InviteStage(
    val stageNo: Int,
    val conditionType: String,
    val threshold: Int,
    val amount: Int,
    val progress: Int,
    val status: String,
) {
    /**
     * Unknown or empty condition types fall back to the generic label instead of failing.
     */
    val conditionLabel: String
        get() = when (conditionType) {
            "INVITE_COUNT" -> "我累计邀请人数"
            "EARNING_TOTAL" -> "好友累计入账金豆"
            "TASK_COUNT" -> "好友完成任务"
            "ACTIVE_DAYS" -> "好友活跃天数"
            "AD_REVENUE" -> "好友广告奖励金豆"
            else -> "解锁条件"
        }

    /**
     * Only these two exact spellings count, so a mixed-case status such as "Unlocked" gives false.
     */
    val isUnlocked: Boolean
        get() = status == "UNLOCKED" || status == "unlocked"

    companion object {
        /**
         * Missing numbers become 0 and missing strings become empty. An empty object therefore
         * yields stage 0 with an empty status and isUnlocked false.
         */
        fun fromJson(json: JSONObject): InviteStage = InviteStage(
            stageNo = JsonHelper.getInt(json, "stage_no", 0),
            conditionType = JsonHelper.optStringLenient(json, "condition_type").orEmpty(),
            threshold = JsonHelper.getInt(json, "threshold", 0),
            amount = JsonHelper.getInt(json, "amount", 0),
            progress = JsonHelper.getInt(json, "progress", 0),
            status = JsonHelper.optStringLenient(json, "status").orEmpty(),
        )
    }
}
