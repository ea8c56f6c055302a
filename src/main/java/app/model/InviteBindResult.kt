/*
 * Holds the response to binding an invite code, parsed from a possibly null JSON object. It holds
 * the inviter's nickname, the new user's reward (0 when absent) and the reward stages.
 */
package app.model

import org.json.JSONObject

/**
 * 绑定邀请码响应。
 */
data class InviteBindResult(
    val inviterNickname: String?,
    val newUserRewardAmount: Int,
    val stages: List<InviteStage>
) {
    object InviteBindResultParser {
        fun parse(json: JSONObject?): InviteBindResult {
            // Each object in the stages array becomes an InviteStage, in array order.
            val stages = JsonHelper.getObjectList(json, "stages")
                .map { InviteStage.fromJson(it) }
            return InviteBindResult(
                inviterNickname = JsonHelper.optNonBlankString(json, "inviter_nickname"),
                newUserRewardAmount = JsonHelper.getInt(json, "new_user_reward_amount", 0),
                stages = stages
            )
        }
    }


    companion object {
        val PARSER = InviteBindResultParser
    }
}
