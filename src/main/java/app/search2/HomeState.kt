/*
 * Immutable state for the home screen, grouping the entry list, paging, category filter, wallet,
 * ad slots and error or message text in one value.
 */
package app.search2

import app.model.AdSlot
import app.model.AdStrategy
import app.model.EncyclopediaCategory
import app.model.EncyclopediaEntry
import app.model.WalletSummary

/**
 * A default-constructed instance has loading true, refreshing false, page 1, no entries, no
 * selected category and an empty wallet.
 */
data class HomeState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val entries: List<EncyclopediaEntry> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    val categories: List<EncyclopediaCategory> = emptyList(),
    val selectedCategoryId: String? = null,
    val wallet: WalletSummary = WalletSummary.EMPTY,
    val nativeSlots: List<AdSlot> = emptyList(),
    val adStrategy: AdStrategy = AdStrategy(0, 0, emptyList()),
    val error: String? = null,
    val message: String? = null,
)
