/*
 * Immutable product-list screen state covering categories, sort, keyword, paging and coin balance.
 * Its derived properties map the picker's name list onto category ids.
 */
package app.ui.shop

import app.model.ShopCategory
import app.model.ShopProduct

data class ShopState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val categories: List<ShopCategory> = emptyList(),
    val categoryIndex: Int = 0,
    val sortIndex: Int = 0,
    val keyword: String = "",
    val items: List<ShopProduct> = emptyList(),
    val page: Int = 1,
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    val coinBalance: Int = 0,
    val error: String? = null
) {
    /**
     * With categories A and B the list is [all, A, B]. CategoryIndex 2 then picks B's id, while 0
     * or any out-of-range index gives null.
     */
    val categoryNames: List<String> get() = listOf("全部") + categories.map { it.name }
    // Index 0 is the "all" entry, so real categories start at index 1
    val selectedCategory: String? get() = categories.getOrNull(categoryIndex - 1)?.id
}
