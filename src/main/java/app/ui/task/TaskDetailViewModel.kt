/*
 * Keeps the enrollment list state that the screen observes through Compose state, and replaces it
 * with a modified copy on each change. refresh and retry both count a pending first-page load and
 * launch refreshStatus, which lowers that count when it finishes. loadNextPage waits until no
 * first-page load is pending. Withdrawal takes two steps: setEnrollmentId opens the confirmation,
 * then withdrawEnrollment cancels and reloads if it succeeds.
 */
package app.ui.task

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.PageMerger
import app.core.Result
import app.model.EnrollmentDetail
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class TaskDetailViewModel(private val container: AppContainer) : ViewModel() {

    var state by mutableStateOf(EnrollmentsState())
        private set

    /**
     * Counts first-page loads that have been launched but not yet finished. For example, refresh
     * followed by retry makes it 2, and paging stays blocked until both have run refreshStatus.
     */
    private var firstPageLoads = 0

    init {
        refresh()
    }

    /**
     * Loads the first page of enrollments. On failure the error is shown in place of an
     * empty list, or as a message when items are already present.
     */
    private suspend fun refreshStatus() {
        when (val r = container.taskService.listEnrollments()) {
            is Result.Ok -> {
                val items = resolveTasks(r.value.items)
                state = state.copy(
                    loading = false, refreshing = false, items = items,
                    page = r.value.page, hasMore = r.value.hasMore, error = null
                )
            }
            is Result.Err -> {
                val msg = ErrorMessages.toMessage(r.error)
                // When the list is empty, msg becomes the error shown in place of the list.
                // Otherwise the items stay, the previous error is kept and msg goes to message.
                state = state.copy(
                    loading = false, refreshing = false,
                    error = if (state.items.isEmpty()) msg else state.error,
                    message = if (state.items.isEmpty()) state.message else msg
                )
            }
        }
        firstPageLoads--
    }

    /**
     * For enrollments in review states, fetches the full detail concurrently; any item whose
     * fetch fails keeps the list version.
     */
    private suspend fun resolveTasks(base: List<EnrollmentDetail>): List<EnrollmentDetail> =
        coroutineScope {
            // Starts one async for each item, so the result keeps the order of base whatever order
            // the fetches finish in. Items outside review states are wrapped unchanged.
            base.map { item ->
                if (item.status !in ENROLLMENT_REVIEW_STATES) async { item }
                else async {
                    (container.taskService.getEnrollment(item.id) as? Result.Ok)?.value ?: item
                }
            }.awaitAll()
        }

    /** Withdraws the given enrollment and reloads the list when it succeeds. */
    fun withdrawEnrollment(enrollmentId: String) {
        // Ignores a second withdrawal while one is still running.
        if (state.cancelling) {
            return
        }
        state = state.copy(cancelling = true)
        viewModelScope.launch {
            val withdraw = container.taskService.cancelEnrollment(enrollmentId)
            val message = when (withdraw) {
                is Result.Ok -> "已撤回报名，名额已释放"
                is Result.Err -> ErrorMessages.toMessage(withdraw.error)
            }
            // confirmCancelId and cancelling are cleared on both success and failure.
            state = state.copy(
                message = message,
                confirmCancelId = null,
                cancelling = false
            )
            if (withdraw is Result.Ok) {
                refresh()
            }
        }
    }

    fun setEnrollmentId(enrollmentId: String) {
        // The confirmation cannot be reopened during a cancel, and opening it clears any old
        // message.
        if (state.cancelling) return
        state = state.copy(message = null, confirmCancelId = enrollmentId)
    }

    fun clearMessage() {
        state = state.copy(message = null)
    }

    fun selectFilter(index: Int) {
        state = state.copy(filterIndex = index)
    }

    fun dismissDialog() {
        state = state.copy(confirmCancelId = null)
    }

    fun refresh() {
        // The full loading indicator shows only when there is nothing to display; otherwise the
        // current items stay visible while reloading.
        state = state.copy(loading = state.items.isEmpty(), error = null)
        firstPageLoads++
        viewModelScope.launch {
            refreshStatus()
        }
    }

    /** Loads the next page and merges it into the current items. */
    fun loadNextPage() {
        // Paging is blocked while a first page is loading, so a later page is not merged into a
        // list that is about to be replaced.
        if (!state.hasMore || state.loadingMore || state.loading || firstPageLoads > 0) return
        state = state.copy(loadingMore = true)
        viewModelScope.launch {
            // The next page is derived from the stored page, so page 2 requests page 3. The
            // results are merged with the existing items, using id as the key.
            when (val r = container.taskService.listEnrollments(state.page + 1)) {
                is Result.Ok -> {
                    val resolved = resolveTasks(r.value.items)
                    state = state.copy(
                        items = PageMerger.mergeUnique(
                            state.items, resolved
                        ) { it.id },
                        page = r.value.page,
                        hasMore = r.value.hasMore,
                        loadingMore = false
                    )
                }
                is Result.Err -> state = state.copy(loadingMore = false, message = ErrorMessages.toMessage(r.error))
            }
        }
    }

    /** Reloads the first page while showing the refreshing indicator. */
    fun retry() {
        // Only the refreshing flag guards this path; refresh does not set it, so the two can
        // overlap.
        if (state.refreshing) return
        state = state.copy(refreshing = true)
        firstPageLoads++
        viewModelScope.launch {
            refreshStatus()
        }
    }

    companion object {
        /** Statuses whose enrollment detail is fetched to replace the list item. */
        val ENROLLMENT_REVIEW_STATES: Set<String> = setOf("SUBMITTED", "VERIFIED", "REWARDED", "REJECTED")
    }
}
