/*
 * Turns the invite summary JSON into an InviteMe snapshot. Scalar fields are read through
 * JsonHelper, while each of the three nested arrays is mapped element by element through its own
 * model parser. The result is a plain data class, so callers get value equality and copy without
 * extra code.
 */
package app.model

import org.json.JSONObject

/**
 * 我的邀请聚合快照。
 *
 * 字段：
 *   - [code]                                我自己的邀请码
 *   - [appliedAt]                           我填写别人邀请码的时间（null=未填写）
 *   - [inviteeCount]                        我邀请的人数
 *   - [rewardTotal]                         邀请奖励累计
 *   - [unlocked]                            已解锁数
 *   - [locked]                              锁定数
 *   - [stages]                              阶梯列表
 *   - [milestones]                          里程碑档位
 *   - [invitees]                            我邀请的人列表
 */
data class InviteMe(
    val code: String?,
    val appliedAt: String?,
    val inviteeCount: Int,
    val rewardTotal: Int,
    val unlocked: Int,
    val locked: Int,
    val stages: List<InviteStage>,
    val milestones: List<InviteMilestone>,
    val invitees: List<InviteeDetail>
) {

    companion object {

        /**
         * The nullable json is handed straight to every JsonHelper call, and this method does no
         * null check of its own. Each count passes 0 as its fallback.
         */
        fun parse(json: JSONObject?): InviteMe {
            val code = JsonHelper.optNonBlankString(json, "code")
            val appliedAt = JsonHelper.optNonBlankString(json, "applied_at")
            val inviteeCount = JsonHelper.getInt(json, "invitee_count", 0)
            val rewardTotal = JsonHelper.getInt(json, "reward_total", 0)
            val unlocked = JsonHelper.getInt(json, "unlocked", 0)
            val locked = JsonHelper.getInt(json, "locked", 0)
            // Stages go through InviteStage.fromJson and milestones through InviteMilestone.parse.
            // Because map keeps order, each list follows the order of its JSON array.
            val stages = JsonHelper.getObjectList(json, "stages").map { InviteStage.fromJson(it) }
            val milestones = JsonHelper.getObjectList(json, "milestones").map { InviteMilestone.parse(it) }
            // Invitees here carry their stage lists.
            val invitees = JsonHelper
                .getObjectList(json, "invitees")
                .map { obj -> InviteeDetail.fromJson(obj, includeStages = true) }
            return InviteMe(
                code = code,
                appliedAt = appliedAt,
                inviteeCount = inviteeCount,
                rewardTotal = rewardTotal,
                unlocked = unlocked,
                locked = locked,
                stages = stages,
                milestones = milestones,
                invitees = invitees
            )
        }
    }
}
