/*
 * Holds one screenshot attachment's id, optional path, and upload and failure flags.
 */
package app.feedback

data class FeedbackShot(
    val id: String,
    val path: String? = null,
    val uploading: Boolean = false,
    val failed: Boolean = false,
)
