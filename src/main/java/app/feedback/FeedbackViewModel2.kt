/*
 * Keeps the feedback ticket list state for Compose and loads pages from the feedback repository by
 * status filter. loadFirstPage, loadMore and refresh each set flags in state and then launch
 * loadPage, which writes the repository result back. loadGeneration is incremented only by
 * loadFirstPage, so a response requested under an earlier filter is discarded.
 */
package app.feedback

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.PageMerger
import app.core.Result
import app.model.FeedbackTicket
import kotlinx.coroutines.launch

class FeedbackViewModel2(private val container: AppContainer) : ViewModel() {
    companion object {
        /**
         * The list position is the filterIndex. The first element is the status passed to the
         * repository (null for the first entry), and the second is the display label.
         */
        private val FILTER_OPTIONS = listOf(
            null to "全部",
            "PENDING" to "待处理",
            "REPLIED" to "已回复",
            "CLOSED" to "已关闭",
        )
        val filterOptions: List<Pair<String?, String>>
            get() = FILTER_OPTIONS
        /**
         * Returns the ticket id; loadPage uses it as the uniqueness key when merging appended
         * pages.
         */
        fun filterLabel(it: FeedbackTicket): String = it.id
    }

    var state by mutableStateOf(FeedbackListState())
        private set

    private var loadGeneration = 0

    init {
        // Starts with index 0, which requests the list with a null status.
        loadFirstPage(0)
    }

    fun reset() {
        // Clears only the one-off message; error and items are kept.
        state = state.copy(message = null)
    }

    private suspend fun loadPage(filterIndex: Int, page: Int, append: Boolean = false) {
        // filterIndex must be 0 to 3; any other value throws here.
        val status = FILTER_OPTIONS[filterIndex].first
        val generation = loadGeneration
        val result = container.feedbackRepository.listFeedback(status = status, page = page)
        // The generation is captured before the suspending call. If loadFirstPage ran meanwhile,
        // the stale result is dropped and the newer request's flags stay as they are.
        if (generation != loadGeneration) return
        when (result) {
            is Result.Ok -> {
                val pageValue = result.value
                state = state.copy(
                    loading = false,
                    refreshing = false,
                    items = if (append) PageMerger.mergeUnique(state.items, pageValue.items) { filterLabel(it) } else pageValue.items,
                    page = pageValue.page,
                    hasMore = pageValue.hasMore,
                    loadingMore = false,
                    error = null,
                )
            }
            is Result.Err -> state = state.copy(
                loading = false,
                refreshing = false,
                loadingMore = false,
                error = if (state.items.isEmpty()) ErrorMessages.toMessage(result.error) else state.error,
                message = if (state.items.isEmpty()) state.message else ErrorMessages.toMessage(result.error),
            )
        }
    }

    fun loadFirstPage(filterIndex: Int) {
        loadGeneration++
        state = state.copy(
            loading = true,
            filterIndex = filterIndex,
            error = null,
        )
        viewModelScope.launch {
            loadPage(filterIndex, 1)
        }
    }

    fun loadMore() {
        // This guard prevents overlapping appends and appends during the initial load. Nothing is
        // requested when the last page reported no more items.
        if (state.loadingMore || !state.hasMore || state.loading) return
        state = state.copy(loadingMore = true)
        viewModelScope.launch {
            // If the stored page is 2, this requests page 3.
            loadPage(state.filterIndex, state.page + 1, append = true)
        }
    }

    fun refresh() {
        if (state.refreshing) return
        // Existing items stay visible because loading is not set; the generation is not bumped
        // either.
        state = state.copy(refreshing = true, error = null)
        viewModelScope.launch {
            loadPage(state.filterIndex, 1)
        }
    }
}
