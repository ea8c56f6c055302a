/*
 * Keeps the search screen's HomeState in Compose state. It builds that state from the first page
 * of entries for the selected category, the wallet balance, the categories and the ad config, all
 * fetched at the same time. loadInitial, refresh and selectCategory all rerun that combined load.
 * loadNextPage fetches later pages and combines them with the current list through
 * PageMerger.mergeUnique, keyed by entry id. A failed fetch keeps the earlier value. Entry errors
 * go to error, wallet errors go to message, and reset clears message.
 */
package app.search2

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppContainer
import app.core.PageMerger
import app.core.Result
import app.model.AdConfig
import app.model.AdSlotType
import app.model.AppText
import app.model.EncyclopediaEntry
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Search-screen view model.
 *
 * Loads a paged list of encyclopedia entries for the selected query together
 * with the wallet, the categories and the native ad configuration.
 */
class SearchViewModel(
    private val container: AppContainer,
) : ViewModel() {
    /**
     * Every change replaces the whole HomeState with a copy through setState, so Compose readers
     * see each update.
     */
    private val state = mutableStateOf(HomeState())

    init { loadInitial() }

    fun getState(): HomeState = state.value

    fun loadInitial() {
        setState(getState().copy(loading = true, error = null))
        viewModelScope.launch { performSearch() }
    }

    /**
     * The four requests run concurrently inside coroutineScope. No state is written until all four
     * have finished, so the screen changes once, not piece by piece.
     */
    private suspend fun performSearch() {
        coroutineScope {
            val firstPage = async {
                container.encyclopediaRepository.searchEntries(
                    page = 1,
                    pageSize = container.cacheStore.current().getPageConfig(AppText.Encyclopedia).pageSize,
                    categoryId = getState().selectedCategoryId,
                )
            }
            val wallet = async { container.walletRepository.balance() }
            val categories = async { container.encyclopediaRepository.fetchCategories() }
            val adConfig = async { container.adsApi.fetchAdConfig() }

            val firstResult = firstPage.await()
            val walletResult = wallet.await()
            val categoriesResult = categories.await()
            val adResult = adConfig.await()

            // Only Ok results are used. If the entry page fails, page is null, so entries, total
            // and page keep their earlier values, but hasMore becomes false. That stops paging
            // until a later load succeeds.
            val page = (firstResult as? Result.Ok)?.value
            val ads = (adResult as? Result.Ok)?.value ?: AdConfig.EMPTY

            setState(getState().copy(
                loading = false,
                refreshing = false,
                entries = page?.items ?: getState().entries,
                total = page?.total ?: getState().total,
                page = page?.page ?: getState().page,
                hasMore = page?.hasMore ?: false,
                categories = (categoriesResult as? Result.Ok)?.value ?: getState().categories,
                wallet = (walletResult as? Result.Ok)?.value ?: getState().wallet,
                nativeSlots = ads.slotsOfType(AdSlotType.NATIVE),
                adStrategy = ads.strategy,
                error = (firstResult as? Result.Err)?.let { app.api.ErrorMessages.toMessage(it.error) },
                message = (walletResult as? Result.Err)?.let { app.api.ErrorMessages.toMessage(it.error) },
            ))
        }
    }

    fun refresh() {
        // Skips the call while a refresh is running. loadInitial has no such check and can overlap
        // with it.
        if (getState().refreshing) return
        setState(getState().copy(refreshing = true, error = null))
        viewModelScope.launch { performSearch() }
    }

    fun loadNextPage() {
        // loadingMore is set before the coroutine starts, so a second call made right away returns
        // here.
        if (!getState().hasMore || getState().loadingMore) return
        setState(getState().copy(loadingMore = true))
        viewModelScope.launch {
            // Page and category are read when the coroutine starts. For example, if the current
            // page is 3, page 4 is requested for that category.
            val nextPage = getState().page + 1
            val categoryId = getState().selectedCategoryId
            val result = container.encyclopediaRepository.searchEntries(
                page = nextPage,
                pageSize = container.cacheStore.current().getPageConfig(AppText.Encyclopedia).pageSize,
                categoryId = categoryId,
            )
            when (result) {
                is Result.Ok -> if (getState().selectedCategoryId != categoryId) {
                    setState(getState().copy(loadingMore = false))
                } else {
                    val page = result.value
                    setState(getState().copy(
                        entries = PageMerger.mergeUnique(getState().entries, page.items, ::titleOf),
                        page = page.page,
                        hasMore = page.hasMore,
                        loadingMore = false,
                    ))
                }
                is Result.Err -> setState(getState().copy(
                    loadingMore = false,
                    message = app.api.ErrorMessages.toMessage(result.error),
                ))
            }
        }
    }

    fun selectCategory(categoryId: String?) {
        if (getState().selectedCategoryId == categoryId) return
        // Clears the entries and resets page to 1 before reloading, so items from the old category
        // are not shown during the load.
        setState(getState().copy(selectedCategoryId = categoryId, entries = emptyList(), page = 1))
        loadInitial()
    }

    fun reset() {
        setState(getState().copy(message = null))
    }

    /**
     * Returns the id, which serves as the uniqueness key when pages are merged.
     */
    private fun titleOf(entry: EncyclopediaEntry): String = entry.id
    private fun setState(newState: HomeState) { state.value = newState }
}
