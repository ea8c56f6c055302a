/*
 * Keeps the shop screen's ShopState in Compose state and fills it from the repositories. loadData
 * starts a fresh first-page load, and refresh and the filter and sort setters route through it.
 * loadNextPage then appends later pages. Every update copies the current state, and the two stored
 * jobs let a new load cancel any older work before it can overwrite the state.
 */
package app.ui.shop

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.PageMerger
import app.core.Result
import app.model.AppText
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ShopViewModel2(private val container: AppContainer) : ViewModel() {
    /**
     * Each setState swaps the whole ShopState, so composables reading uiState recompose on every
     * change.
     */
    private val state = mutableStateOf(ShopState())
    private var loadJob: Job? = null
    private var nextPageJob: Job? = null

    init {
        loadData()
    }


    val uiState: ShopState get() = state.value

    private fun resolveShopId(): Int = container.cacheStore.current().getPageConfig(AppText.Shop).pageSize

    private fun setState(newState: ShopState) {
        state.value = newState
    }

    fun loadData() {
        // Cancelling both jobs stops results from an earlier filter or page from landing after
        // this load starts.
        loadJob?.cancel()
        nextPageJob?.cancel()
        // loadingMore is reset here because a cancelled next-page job never clears it, and
        // loadNextPage would otherwise stay blocked.
        setState(uiState.copy(loading = true, loadingMore = false, error = null))
        loadJob = viewModelScope.launch {
            // The three requests run concurrently, and the product query reads filter, keyword and
            // sort from uiState when its body starts.
            val categoriesDeferred = async { container.shopRepository.fetchCategories() }
            val coinDeferred = async { container.walletRepository.balance() }
            val productsDeferred = async {
                container.shopRepository.searchProducts(
                    page = 1,
                    categoryId = uiState.selectedCategory,
                    q = uiState.keyword.ifBlank { null },
                    sort = sortKeys[uiState.sortIndex]
                )
            }
            val categories = categoriesDeferred.await()
            val balance = coinDeferred.await()
            val products = productsDeferred.await()
            // State is read again after the awaits, so changes made while waiting are kept in the
            // copy.
            val current = uiState
            // Only a product failure sets error. A failed category or balance fetch keeps the
            // earlier value, and an Err keeps the old items on screen.
            setState(
                when (products) {
                    is Result.Ok -> current.copy(
                        loading = false,
                        refreshing = false,
                        categories = (categories as? Result.Ok)?.value ?: current.categories,
                        items = products.value.items,
                        page = products.value.page,
                        hasMore = products.value.hasMore,
                        coinBalance = (balance as? Result.Ok)?.value?.balance ?: current.coinBalance,
                        error = null
                    )
                    is Result.Err -> current.copy(
                        loading = false,
                        refreshing = false,
                        error = ErrorMessages.toMessage(products.error)
                    )
                }
            )
        }
    }

    fun loadNextPage() {
        // Skips the call when there is no further page or when a first or next page is already
        // loading.
        if (!uiState.hasMore || uiState.loadingMore || uiState.loading) return
        setState(uiState.copy(loadingMore = true))
        nextPageJob = viewModelScope.launch {
            val result = container.shopRepository.searchProducts(
                page = uiState.page + 1,
                categoryId = uiState.selectedCategory,
                q = uiState.keyword.ifBlank { null },
                sort = sortKeys[uiState.sortIndex]
            )
            val current = uiState
            setState(
                when (result) {
                    is Result.Ok -> current.copy(
                        items = PageMerger.mergeUnique(current.items, result.value.items) { it.id },
                        page = result.value.page,
                        hasMore = result.value.hasMore,
                        loadingMore = false
                    )
                    is Result.Err -> current.copy(loadingMore = false)
                }
            )
        }
    }

    fun refresh() {
        // loadData clears refreshing on either outcome.
        setState(uiState.copy(refreshing = true))
        loadData()
    }

    fun setFilterIndex(index: Int) {
        // Choosing the current index again does not trigger a reload.
        if (index == uiState.categoryIndex) return
        setState(uiState.copy(categoryIndex = index))
        loadData()
    }

    fun selectCategory(categoryId: String) {
        val index = uiState.categories.indexOfFirst { it.id == categoryId }
        if (index < 0) return
        // The position is shifted by one, so the third category (position 2) becomes categoryIndex
        // 3. An unknown id changes nothing.
        setFilterIndex(index + 1)
    }

    /**
     * The index must be within sortKeys, or the next load throws.
     */
    fun selectSort(index: Int) {
        // Choosing the current sort again does not trigger a reload.
        if (index == uiState.sortIndex) return
        setState(uiState.copy(sortIndex = index))
        loadData()
    }

}
