/*
 * Builds a friend's detail from JSON, optionally with its nested stage list. Amounts default to 0,
 * and nickname and join time stay null when they are absent or blank.
 */
package app.model

import org.json.JSONObject

/** 好友详情。 */
data class InviteeDetail(
    val userId: String,
    val nickname: String?,
    val isGuest: Boolean,
    val joinedAt: String?,
    val earned: Int,
    val unlockedAmount: Int,
    val lockedAmount: Int,
    val stages: List<InviteStage>,
) {
    companion object {
        fun fromJson(json: JSONObject, includeStages: Boolean): InviteeDetail {
            // When includeStages is false, any stages in the JSON are ignored, so callers that
            // need stage progress must pass true.
            val stages = if (includeStages) {
                // Non-object entries in the stages array are skipped, and a missing or non-array
                // key yields an empty list.
                JsonHelper.getObjectList(json, "stages").map { InviteStage.fromJson(it) }
            } else {
                emptyList()
            }
            // userId uses orEmpty, so unlike nickname it is never null. A numeric user_id such as
            // 42 becomes "42".
            return InviteeDetail(
                userId = JsonHelper.optStringLenient(json, "user_id").orEmpty(),
                nickname = JsonHelper.optNonBlankString(json, "nickname"),
                isGuest = JsonHelper.getBoolean(json, "is_guest", false),
                joinedAt = JsonHelper.optNonBlankString(json, "joined_at"),
                earned = JsonHelper.getInt(json, "earned", 0),
                unlockedAmount = JsonHelper.getInt(json, "unlocked_amount", 0),
                lockedAmount = JsonHelper.getInt(json, "locked_amount", 0),
                stages = stages,
            )
        }
    }
}
