/*
 * Drives the encyclopedia search screen: user actions update a Compose-observed SearchState and
 * launch loads in viewModelScope that fetch pages of 20 entries from the repository. New searches
 * and category changes go through startLoad and replace the results, while loadMore appends the
 * next page to them. Categories are fetched only with the initial load. Search history is kept in
 * container storage and re-read into state after each change.
 */
package app.search

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import session.AdSession
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class SearchViewModel(
    private val container: AppContainer,
) : ViewModel() {

    /**
     * The initial state takes its history from storage and keeps loading true, so the screen shows
     * loading until the first load finishes.
     */
    private val _state = mutableStateOf(SearchState(history = container.storage.getSearchHistory(AdSession.SearchType.Encyclopedia)))

    var state: SearchState
        get() = _state.value
        private set(value) { _state.value = value }

    /**
     * Only startLoad increments this; each load captures the value first and discards its results
     * if the value has changed by the time the search returns.
     */
    private var loadGeneration = 0

    init { startLoad(initial = true) }

    fun clearHistory() {
        container.storage.clearSearchHistory(AdSession.SearchType.Encyclopedia)
        state = state.copy(history = emptyList())
    }

    // Categories are fetched alongside the search when requested.
    private suspend fun load(append: Boolean, withCategories: Boolean = false) = coroutineScope {
        val generation = loadGeneration
        // The category fetch runs concurrently with the search; a failed fetch yields null, so the
        // categories already in state are kept.
        val categoriesDeferred = if (withCategories) {
            async {
                when (val result = container.encyclopediaRepository.fetchCategories()) {
                    is app.core.Result.Ok -> result.value
                    else -> null
                }
            }
        } else {
            null
        }
        // Pages are 1-based: with 40 results loaded, an append asks for page 40 / 20 + 1 = 3, and
        // a keyword that is blank after trimming is sent as null.
        val result = container.encyclopediaRepository.searchEntries(
            page = if (append) state.results.size / 20 + 1 else 1,
            pageSize = 20,
            query = state.keyword.trim().takeIf { it.isNotEmpty() },
            categoryId = state.categoryId,
        )
        val categories = categoriesDeferred?.await()
        // A newer search or category has started loading, so only this load's categories are kept.
        if (generation != loadGeneration) {
            state = state.copy(categories = categories ?: state.categories)
            return@coroutineScope
        }
        // loadMore asks for the page after the loaded results and adds it to them.
        state = when (result) {
            is app.core.Result.Ok -> state.copy(
                categories = categories ?: state.categories,
                results = if (append) state.results + result.value.items else result.value.items,
                total = result.value.total,
                loading = false,
                refreshing = false,
                error = null,
            )
            is app.core.Result.Err -> state.copy(
                categories = categories ?: state.categories,
                results = if (append) state.results else emptyList(),
                loading = false,
                refreshing = false,
                error = if (append && state.results.isNotEmpty()) state.error else ErrorMessages.toMessage(result.error),
            )
        }
    }

    fun loadMore() {
        // The refreshing flag also acts as the loadMore lock, so only one append is requested at a
        // time until a load writes its result.
        if (state.refreshing) return
        state = state.copy(refreshing = true)
        viewModelScope.launch { load(append = true) }
    }

    fun reload() = startLoad(initial = false)

    fun selectCategory(categoryId: String?) {
        state = state.copy(categoryId = categoryId)
        reload()
    }

    fun submitSearch(keyword: String) {
        // The keyword is trimmed and capped at 64 characters before it is saved to history and
        // searched.
        val kw = keyword.trim().take(64)
        container.storage.addSearchHistory(kw, AdSession.SearchType.Encyclopedia)
        state = state.copy(keyword = kw, history = container.storage.getSearchHistory(AdSession.SearchType.Encyclopedia))
        reload()
    }

    fun updateKeyword(keyword: String) {
        // Typing only stores the text, capped at 64 characters; no load starts until submitSearch
        // or reload.
        state = state.copy(keyword = keyword.take(64))
    }

    private fun startLoad(initial: Boolean) {
        // Incrementing the generation first makes any load already in flight, including one
        // started by loadMore, discard its results.
        loadGeneration++
        state = state.copy(loading = true)
        viewModelScope.launch { load(append = false, withCategories = initial) }
    }

    companion object
}
