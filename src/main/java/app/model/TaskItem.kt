/*
 * Models a task listing parsed from JSON and adds two derived views: remaining places and a
 * Chinese status label. parse reads the top-level fields and turns my_enrollment into a
 * MyEnrollment. It reads stages and scenario from the execution_plan sub-object. enrollStateLabel
 * matches enroll_state against the STATE_ constants, so the constants and the label mapping must
 * change together.
 */
package app.model

import org.json.JSONObject

/**
 * 任务条目
 *
 * - reward_mode: 缺省或空白时为 FIXED
 * - enroll_state: available/enrolled/full/not_started/finished/rejected/rewarded/not_published
 */
data class TaskItem(
    val id: String,
    val title: String,
    val description: String?,
    val rewardMode: String,
    val rewardAmount: Int,
    val rewardMaxAmount: Int?,
    val enrollStartAt: String?,
    val enrollEndAt: String?,
    val executeDeadline: String?,
    val quota: Int,
    val enrolledCount: Int,
    val perUserLimit: Int,
    val pinned: Boolean,
    val enrollState: String,
    val enrollment: MyEnrollment?,
    val providerLandingUrl: String?,
    val executionStages: List<TaskStage>,
    val scenario: String?
) {
    /**
     * This is computed on each access and clamped at zero, so overbooking never shows as negative:
     * quota 10 with enrolledCount 12 gives 0, and quota 10 with enrolledCount 3 gives 7.
     */
    val remainingQuota: Int
        get() = (quota - enrolledCount).coerceAtLeast(0)

    /**
     * Any value outside the eight constants falls to 暂不可报名, including the empty string that parse
     * stores when enroll_state is missing.
     */
    val enrollStateLabel: String
        get() = when (enrollState) {
            STATE_AVAILABLE -> "可报名"
            STATE_ENROLLED -> "进行中"
            STATE_FULL -> "名额已满"
            STATE_NOT_STARTED -> "未开始"
            STATE_FINISHED -> "已结束"
            STATE_REJECTED -> "未通过"
            STATE_REWARDED -> "已发奖"
            STATE_NOT_PUBLISHED -> "已下架"
            else -> "暂不可报名"
        }

    /**
     * These are raw server strings compared with String equality, so the match is case-sensitive
     * and "Available" would reach the else branch.
     */
    companion object {
        const val STATE_AVAILABLE = "available"
        const val STATE_ENROLLED = "enrolled"
        const val STATE_FULL = "full"
        const val STATE_NOT_STARTED = "not_started"
        const val STATE_FINISHED = "finished"
        const val STATE_REJECTED = "rejected"
        const val STATE_REWARDED = "rewarded"
        const val STATE_NOT_PUBLISHED = "not_published"

        /**
         * Unlike the other models' parse, this one needs a non-null json. optJSONObject gives a
         * null planObj when execution_plan is absent or not an object, and that null is passed
         * as-is to JsonHelper for stages and scenario.
         */
        fun parse(json: JSONObject): TaskItem {
            // stages 与 scenario 都取自 execution_plan
            val planObj = json.optJSONObject("execution_plan")
            // rewardMode turns both a missing and a blank value into FIXED, for example " "
            // becomes FIXED. perUserLimit defaults to 1 while the other counts default to 0.
            // rewardMaxAmount stays null when absent instead of becoming 0.
            return TaskItem(
                id = JsonHelper.optStringLenient(json, "id").orEmpty(),
                title = JsonHelper.optStringLenient(json, "title").orEmpty(),
                description = JsonHelper.optNonBlankString(json, "description"),
                rewardMode = JsonHelper.optStringLenient(json, "reward_mode")?.ifBlank { "FIXED" } ?: "FIXED",
                rewardAmount = JsonHelper.getInt(json, "reward_amount", 0),
                rewardMaxAmount = JsonHelper.optIntOrNull(json, "reward_max_amount"),
                enrollStartAt = JsonHelper.optNonBlankString(json, "enroll_start_at"),
                enrollEndAt = JsonHelper.optNonBlankString(json, "enroll_end_at"),
                executeDeadline = JsonHelper.optNonBlankString(json, "execute_deadline"),
                quota = JsonHelper.getInt(json, "quota", 0),
                enrolledCount = JsonHelper.getInt(json, "enrolled_count", 0),
                perUserLimit = JsonHelper.getInt(json, "per_user_limit", 1),
                pinned = JsonHelper.getBoolean(json, "pinned", false),
                enrollState = JsonHelper.optStringLenient(json, "enroll_state").orEmpty(),
                enrollment = JsonHelper.optJsonObject(json, "my_enrollment")
                    ?.let { MyEnrollment.fromJson(it) },
                providerLandingUrl = JsonHelper.optNonBlankString(json, "provider_landing_url"),
                executionStages = JsonHelper.getObjectList(planObj, "stages")
                    .map { TaskStage.parse(it) },
                scenario = JsonHelper.optNonBlankString(planObj, "scenario")
            )
        }
    }
}
