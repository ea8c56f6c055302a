/*
 * Drives product search. Categories load once at creation, and a failed load is ignored. Typed
 * text is only stored until search runs. A search saves the keyword to per-type history in storage
 * and queries the first page. Each new query cancels the one still running, so only the latest
 * result reaches state.
 */
package app.ui.shop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import session.AdSession
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ShopViewModel(private val container: AppContainer) : ViewModel() {
    /**
     * Saved history is read from storage when the view model is created.
     */
    var state by mutableStateOf(ShopSearchState(history = container.storage.getSearchHistory(AdSession.SearchType.Shop)))
        private set
    /**
     * Holds the query in flight so the next refresh can cancel it.
     */
    private var searchJob: Job? = null

    init {
        viewModelScope.launch {
            when (val result = container.shopRepository.fetchCategories()) {
                is Result.Ok -> state = state.copy(categories = result.value)
                is Result.Err -> Unit
            }
        }
    }

    fun onKeywordChanged(value: String) {
        // Input is capped at 64 characters, the same limit search uses, but it is not trimmed
        // here.
        state = state.copy(keyword = value.take(64))
    }

    fun search(keyword: String) {
        val next = keyword.trim().take(64)
        // The trimmed keyword is stored in history; storage skips a blank one.
        container.storage.addSearchHistory(next, AdSession.SearchType.Shop)
        // History is read back from storage after adding, so state shows whatever list storage
        // keeps instead of one built locally.
        state = state.copy(keyword = next, history = container.storage.getSearchHistory(AdSession.SearchType.Shop))
        refresh()
    }

    fun clearSearchHistory() {
        container.storage.clearSearchHistory(AdSession.SearchType.Shop)
        state = state.copy(history = emptyList())
    }

    private fun refresh() {
        // Searched turns true on the first query and is never reset here.
        state = state.copy(loading = true, error = null, searched = true)
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            val keyword = state.keyword
            // Only page 1 with 20 items is requested. A blank keyword is sent as a null q, so an
            // empty search asks for products with no keyword filter.
            val result = container.shopRepository.searchProducts(
                page = 1,
                pageSize = 20,
                q = keyword.takeIf { it.isNotBlank() }
            )
            // Results replace the previous list. On failure the list is emptied and the total
            // reset to 0.
            state = when (result) {
                is Result.Ok -> state.copy(
                    loading = false,
                    results = result.value.items,
                    total = result.value.total,
                    error = null
                )
                is Result.Err -> state.copy(
                    loading = false,
                    results = emptyList(),
                    total = 0,
                    error = ErrorMessages.toMessage(result.error)
                )
            }
        }
    }

    companion object
}
