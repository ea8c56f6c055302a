/*
 * Immutable snapshot of the enrollments list screen, holding its paging, refresh, filter and
 * cancel-confirmation flags.
 */
package app.ui.task

import app.model.EnrollmentDetail

data class EnrollmentsState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val items: List<EnrollmentDetail> = emptyList(),
    val filterIndex: Int = 0,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val confirmCancelId: String? = null,
    val cancelling: Boolean = false
) {
    /**
     * Null when confirmCancelId is null or matches no loaded item; the first match wins on
     * duplicate ids.
     */
    val confirmItem: EnrollmentDetail? get() = items.find { it.id == confirmCancelId }
}
