/*
 * Maps one milestone object from the invite JSON into an InviteMilestone. InviteMe.parse calls
 * parse once for each element of its milestones array.
 */
package app.model

import org.json.JSONObject

/**
 * 邀请里程碑档位。
 *
 * - [stageNo]：档位编号。
 * - [threshold]：达成人数门槛。
 * - [amount]：达成奖励。
 * - [reached]：是否已达成。
 * - [reachedAt]：达成时间（未达成为 null）。
 */
data class InviteMilestone(
    val stageNo: Int,
    val threshold: Int,
    val amount: Int,
    val reached: Boolean,
    val reachedAt: String?
) {
    companion object {
        /**
         * Numbers fall back to 0 and reached falls back to false, so a sparse object reads as an
         * unreached tier with a zero threshold.
         */
        fun parse(json: JSONObject): InviteMilestone {
            return InviteMilestone(
                stageNo = JsonHelper.getInt(json, "stage_no", 0),
                threshold = JsonHelper.getInt(json, "threshold", 0),
                amount = JsonHelper.getInt(json, "amount", 0),
                reached = JsonHelper.getBoolean(json, "reached", false),
                reachedAt = JsonHelper.optNonBlankString(json, "reached_at")
            )
        }
    }
}
