/*
 * An immutable snapshot of scan screen state. cameraGranted starts as null, which is distinct from
 * true and false.
 */
package app.ui.scan

import app.model.TeamPeek

data class ScanState(
    val cameraGranted: Boolean? = null,
    val peek: TeamPeek? = null,
    val peekLoading: Boolean = false,
    val peekError: String? = null,
    val joining: Boolean = false,
    val joined: Boolean = false,
    val message: String? = null,
)
