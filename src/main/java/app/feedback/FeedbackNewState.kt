/*
 * Holds the new-feedback form's state, from loading categories through submission. canSubmit
 * combines the category choice, the trimmed length of the content and whether any shot is still
 * uploading.
 */
package app.feedback

import app.model.FeedbackCategory
import app.model.FeedbackTicketDetail

data class FeedbackNewState(
    val loadingCategories: Boolean = true,
    val categories: List<FeedbackCategory> = emptyList(),
    val selectedCode: String? = null,
    val content: String = "",
    val shots: List<FeedbackShot> = emptyList(),
    val submitting: Boolean = false,
    val error: String? = null,
    val created: FeedbackTicketDetail? = null,
) {
    companion object {
        const val MAX_SHOTS = 8
    }

    /**
     * Edge whitespace does not count, so "  hello  " has length 5.
     */
    val trimmedLength: Int get() = content.trim().length

    /** 提交门槛：选类型 + 10~500 字（trim 后）+ 截图全部上传完成。 */
    val canSubmit: Boolean
        get() = !submitting && selectedCode != null
                && trimmedLength in 10..500
                && shots.none { it.uploading }
}
