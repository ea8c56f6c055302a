/*
 * Keeps the transaction list state for one pocket in a Compose state value and fills it page by
 * page. loadPage cancels any running loads and fetches page 1 for the chosen filter; for the
 * red-packet pocket it also fetches the balance and rules alongside it. loadMore appends the next
 * page. Both paths filter the server rows again through keeps. The init block starts the first
 * load with filter index 0, and loadMore does nothing until a load has cleared loading.
 */
package wallet

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.PageMerger
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WalletViewModel2(
    private val container: AppContainer,
    pocket: CurrencyType,
) : ViewModel() {

    /**
     * The default loading = true means loadMore stays blocked until the first loadPage result
     * arrives.
     */
    private val state = mutableStateOf(WalletTxState(pocket = pocket))

    val currentState: WalletTxState get() = state.value

    private var loadJob: Job? = null
    private var moreJob: Job? = null

    init {
        loadPage(0)
    }

    private fun setState(transform: WalletTxState.() -> WalletTxState) {
        state.value = state.value.transform()
    }

    fun loadPage(filterIndex: Int) {
        val pocket = state.value.pocket
        val filters = pocket.filters()
        // An out-of-range index falls back to the last filter, but the requested index is still
        // stored, so loadMore repeats the same fallback. With three filters, index 5 uses the
        // third filter.
        val filter = filters.getOrElse(filterIndex) { pocket.filters().last() }
        // Cancelling both jobs stops a late response for the old filter from replacing or
        // extending the new list.
        loadJob?.cancel()
        moreJob?.cancel()
        // loadingMore is cleared here because the cancelled more job will never clear it.
        setState { copy(loading = true, loadingMore = false, filterIndex = filterIndex, error = null) }

        loadJob = viewModelScope.launch {
            // The async calls start the balance and rules requests alongside the list request. The
            // COIN pocket gets null, so nothing is awaited for it.
            val balanceDeferred = if (pocket == CurrencyType.RED_PACKET) {
                async { container.walletRepository.balance() }
            } else null
            val rulesDeferred = if (pocket == CurrencyType.RED_PACKET) {
                async { container.redPacketApi.fetchRedPacketRules() }
            } else null

            val result = when (pocket) {
                CurrencyType.COIN -> container.walletRepository.transactions(
                    page = 1,
                    reason = filter.reason,
                )
                CurrencyType.RED_PACKET -> container.redPacketApi.listTransactions(
                    page = 1,
                    reason = filter.reason,
                )
            }
            // Rules and balance fall back to the values already shown when their requests fail
            val rules = rulesDeferred?.await()?.let { if (it is app.core.Result.Ok) it.value else null }
                ?: currentState.rules
            // The balance is awaited even when the list request failed, but the Err branch ignores
            // it.
            val balance = balanceDeferred?.await()
            val balanceValue = if (balance is app.core.Result.Ok) balance.value else null
            when (result) {
                is app.core.Result.Ok -> setState {
                    copy(
                        loading = false,
                        items = result.value.items.filter { filter.keeps(it) },
                        total = result.value.total,
                        page = result.value.page,
                        hasMore = result.value.hasMore,
                        rules = rules,
                        redPacketBalanceFen = balanceValue?.redPacketBalanceFen ?: redPacketBalanceFen,
                        redPacketFrozenFen = balanceValue?.redPacketFrozenFen ?: redPacketFrozenFen,
                    )
                }
                is app.core.Result.Err -> setState {
                    // On failure the previous items, page and hasMore stay as they were, and only
                    // the error is set.
                    copy(loading = false, error = ErrorMessages.toMessage(result.error))
                }
            }
        }
    }

    fun loadMore() {
        // Skips when a page load or a reload is already running or the server reported no more
        // pages, so the same page is not requested twice.
        if (!currentState.hasMore || currentState.loadingMore || currentState.loading) return
        val pocket = currentState.pocket
        val filter = pocket.filters().getOrElse(currentState.filterIndex) {
            pocket.filters().last()
        }
        setState { copy(loadingMore = true) }

        moreJob = viewModelScope.launch {
            // The next page comes from the page the server last returned. After page 2 this
            // requests page 3.
            val nextPage = currentState.page + 1
            val result = when (pocket) {
                CurrencyType.COIN -> container.walletRepository.transactions(
                    page = nextPage,
                    reason = filter.reason,
                )
                CurrencyType.RED_PACKET -> container.redPacketApi.listTransactions(
                    page = nextPage,
                    reason = filter.reason,
                )
            }
            when (result) {
                is app.core.Result.Ok -> setState {
                    copy(
                        items = PageMerger.mergeUnique(
                            current = items,
                            page = result.value.items.filter { filter.keeps(it) },
                            id = { it.id },
                        ),
                        page = result.value.page,
                        hasMore = result.value.hasMore,
                        loadingMore = false,
                    )
                }
                is app.core.Result.Err -> setState { copy(loadingMore = false) }
            }
        }
    }

    /**
     * Whether a loaded row belongs under this filter. The server only filters by reason, so 提现
     * (withdrawOnly) keeps a withdrawal's freeze and payout rows here, and otherOnly keeps the rows
     * that no other reason or withdrawal entry of the pocket's filters would list.
     */
    private fun TxFilter.keeps(row: app.model.WalletEntry): Boolean {
        // Rows of any other entry type get a null reason, so any filter with a reason drops them.
        val rowReason = (row as? app.model.WalletTransaction)?.reason ?: (row as? app.model.RedPacketTransaction)?.reason
        return (reason == null || reason == rowReason) &&
            (!withdrawOnly || rowReason == "WITHDRAW_FREEZE" || rowReason == "WITHDRAW_SUCCESS") &&
            (!otherOnly || state.value.pocket.filters().none { (it.reason != null || it.withdrawOnly) && it.keeps(row) })
    }
}
