package app.model

/**
 * 任务凭证要求
 */
data class TaskRequirement(
    val code: String,
    val title: String,
    val instruction: String,
    val kind: String,
    val exampleUrl: String?,
    val minCount: Int,
    val maxCount: Int
)
