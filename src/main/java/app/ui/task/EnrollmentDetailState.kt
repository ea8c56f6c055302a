/*
 * Immutable screen state for one enrollment detail; defaults start loading, with neither detail
 * nor error.
 */
package app.ui.task

import app.model.EnrollmentDetail

data class EnrollmentDetailState(
    val loading: Boolean = true,
    val detail: EnrollmentDetail? = null,
    val error: String? = null
)
