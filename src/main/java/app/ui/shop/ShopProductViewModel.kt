/*
 * Loads a paged list of shop orders, filtered by the selected status, and exposes it as a Compose
 * state value. Construction triggers refresh, which cancels in-flight work and fetches page 1 of
 * 20; loadMore fetches the next page and merges it. retry and selectIndex both go through refresh,
 * so a filter change restarts from page 1.
 */
package app.ui.shop

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.PageMerger
import app.core.Result
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ShopProductViewModel(private val container: AppContainer) : ViewModel() {
    private val state = mutableStateOf(ShopOrdersState())
    private var loadMoreJob: Job? = null
    private var refreshJob: Job? = null
    fun getState() = state.value
    init { refresh() }

    fun refresh() {
        // Cancelling the page load first keeps a stale page from being merged into the freshly
        // reloaded list.
        loadMoreJob?.cancel()
        refreshJob?.cancel()
        setState(getState().copy(loading = true, loadingMore = false, error = null))
        refreshJob = viewModelScope.launch {
            val answer = container.shopRepository.listOrders(1, 20, orderFilters[getState().filterIndex].status.orEmpty())
            setState(when (answer) {
                is Result.Ok -> getState().copy(loading = false, refreshing = false, items = answer.value.items, page = answer.value.page, hasMore = answer.value.hasMore, error = null)
                is Result.Err -> getState().copy(loading = false, refreshing = false, error = ErrorMessages.toMessage(answer.error))
            })
        }
    }

    fun loadMore() {
        // Blocks overlapping page loads and any page load while a full refresh is running.
        if (getState().hasMore && getState().loadingMore.not() && getState().loading.not()) {
            setState(getState().copy(loadingMore = true))
            loadMoreJob = viewModelScope.launch {
                // The page is read inside the coroutine, so after page 2 has loaded, page 3 is
                // requested.
                val nextPage = getState().page + 1
                val answer = container.shopRepository.listOrders(nextPage, 20, orderFilters[getState().filterIndex].status.orEmpty())
                // Skips the state write if refresh cancelled this job while the request was
                // running.
                ensureActive()
                setState(when (answer) {
                    // Appends the new page, skipping orders already in the list
                    is Result.Ok -> getState().copy(items = PageMerger.mergeUnique(getState().items, answer.value.items) { it.orderNo }, page = answer.value.page, hasMore = answer.value.hasMore, loadingMore = false)
                    is Result.Err -> getState().copy(loadingMore = false)
                })
            }
        }
    }

    fun retry() {
        // refreshing is cleared only when the result from refresh arrives.
        setState(getState().copy(refreshing = true))
        refresh()
    }

    fun selectIndex(index: Int) {
        if (index != getState().filterIndex) {
            setState(getState().copy(filterIndex = index))
            refresh()
        }
    }

    fun setState(newState: ShopOrdersState) {
        state.value = newState
    }
}
