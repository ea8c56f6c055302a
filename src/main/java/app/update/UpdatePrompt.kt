/*
 * Pairs an app version with a force flag; phase defaults to READY and notice to null.
 */
package app.update

import app.model.AppVersion
import app.model.DownloadState

data class UpdatePrompt(
    val version: AppVersion,
    val force: Boolean,
    val phase: DownloadState = DownloadState.READY,
    val notice: String? = null,
)
