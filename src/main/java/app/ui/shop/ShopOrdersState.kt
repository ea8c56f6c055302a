/*
 * Immutable snapshot of a paged orders list: loading and refresh flags, filter, items, paging
 * progress and error.
 */
package app.ui.shop

import app.model.ShopOrder

data class ShopOrdersState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val filterIndex: Int = 0,
    val items: List<ShopOrder> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    val error: String? = null
)
