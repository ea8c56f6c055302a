package app.model

/**
 * 任务证明图片。
 * @property id 图片 id。
 * @property url 图片地址。
 */
data class TaskEvidenceImage(
    val id: String,
    val url: String,
)
