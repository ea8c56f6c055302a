/*
 * Models one stage of a task parsed from JSON, including its evidence requirements and its history
 * of evidence submissions. parse walks the nested arrays stage, then submissions, then evidence,
 * then images, building each level's objects inline. statusLabel maps the raw status code to a
 * Chinese display label. Blank optional texts become null, and missing required texts become empty
 * strings.
 */
package app.model

import org.json.JSONObject

/**
 * 任务阶段
 */
data class TaskStage(
    val code: String,
    val title: String,
    val instruction: String,
    val status: String,
    val startAt: String?,
    val submitDeadline: String?,
    val providerResult: String?,
    val rejectReason: String?,
    val rewardedAmount: Int?,
    val rewardAmount: Int,
    val requirements: List<TaskRequirement>,
    val submissions: List<TaskEvidenceSubmission>,
    val canSubmit: Boolean
) {
    companion object {
        fun parse(json: JSONObject): TaskStage {
            // status falls back to "PENDING" when the helper returns nothing. statusLabel also
            // maps unknown codes to the PENDING label, so a missing status and an unrecognised one
            // both show 待执行. rewardedAmount is nullable, while rewardAmount takes 0 as its
            // fallback. can_submit is read with org.json's optBoolean directly rather than through
            // the helper, so a missing key gives false.
            return TaskStage(
                code = JsonHelper.optStringLenient(json, "code") ?: "",
                title = JsonHelper.optStringLenient(json, "title") ?: "",
                instruction = JsonHelper.optStringLenient(json, "instruction") ?: "",
                status = JsonHelper.optStringLenient(json, "status") ?: "PENDING",
                startAt = JsonHelper.optNonBlankString(json, "start_at"),
                submitDeadline = JsonHelper.optNonBlankString(json, "submit_deadline"),
                providerResult = JsonHelper.optNonBlankString(json, "provider_result"),
                rejectReason = JsonHelper.optNonBlankString(json, "reject_reason"),
                rewardedAmount = JsonHelper.optIntOrNull(json, "rewarded_amount"),
                rewardAmount = JsonHelper.getInt(json, "reward_amount", 0),
                requirements = JsonHelper.getObjectList(json, "requirements")
                    .map {
                        // Arguments here and in the submission, evidence and image constructors
                        // are positional, so their order must match each constructor's parameter
                        // order. Both counts fall back to 1, so a requirement without counts asks
                        // for exactly one item. A submission's version also falls back to 1.
                        // Evidence links to a requirement only through requirement_code, which
                        // becomes an empty string when absent.
                        TaskRequirement(
                            JsonHelper.optStringLenient(it, "code") ?: "",
                            JsonHelper.optStringLenient(it, "title") ?: "",
                            JsonHelper.optStringLenient(it, "instruction") ?: "",
                            JsonHelper.optStringLenient(it, "kind") ?: "",
                            JsonHelper.optNonBlankString(it, "example_url"),
                            JsonHelper.getInt(it, "min_count", 1),
                            JsonHelper.getInt(it, "max_count", 1)
                        )
                    },
                submissions = JsonHelper.getObjectList(json, "submissions")
                    .map { submission ->
                        TaskEvidenceSubmission(
                            JsonHelper.optStringLenient(submission, "id") ?: "",
                            JsonHelper.getInt(submission, "version", 1),
                            JsonHelper.optStringLenient(submission, "status") ?: "",
                            JsonHelper.optNonBlankString(submission, "review_reason"),
                            JsonHelper.getObjectList(submission, "evidence").map { evidence ->
                                TaskEvidenceValue(
                                    JsonHelper.optStringLenient(evidence, "requirement_code") ?: "",
                                    JsonHelper.optNonBlankString(evidence, "text"),
                                    JsonHelper.getObjectList(evidence, "images").map { image ->
                                        TaskEvidenceImage(
                                            JsonHelper.optStringLenient(image, "id") ?: "",
                                            JsonHelper.optStringLenient(image, "url") ?: ""
                                        )
                                    }
                                )
                            }
                        )
                    },
                canSubmit = json.optBoolean("can_submit", false)
            )
        }
    }

    /** 阶段状态对应的中文标签 */
    val statusLabel: String
        get() = when (status) {
            "PENDING" -> "待执行"
            "SUBMITTED" -> "等待验收"
            "COMPLETED" -> "已通过"
            "REJECTED" -> "未通过"
            "EXPIRED" -> "已过期"
            "RETURNED" -> "待补交"
            else -> "待执行"
        }
}
