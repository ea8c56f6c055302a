/*
 * Carries one evidence entry keyed by code, with optional text and a list of images, and compares
 * entries by value across all three fields.
 */
package app.model

/**
 * 提交的证据值
 */
class TaskEvidenceValue(
    val code: String,
    val text: String?,
    val images: List<TaskEvidenceImage>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskEvidenceValue) return false

        if (code != other.code) return false
        if (text != other.text) return false
        // The image lists match only when they hold the same elements in the same order, judged by
        // each element's equals.
        if (images != other.images) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + images.hashCode()
        return result
    }

    override fun toString(): String {
        return "TaskEvidenceValue(code=$code, text=$text, images=$images)"
    }
}
