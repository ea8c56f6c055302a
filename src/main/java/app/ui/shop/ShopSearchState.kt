/*
 * Immutable UI state for shop search, holding the keyword, past searches, categories, results with
 * their total, and request status.
 */
package app.ui.shop

import app.model.ShopCategory
import app.model.ShopProduct

data class ShopSearchState(
    val keyword: String = "",
    val history: List<String> = emptyList(),
    val categories: List<ShopCategory> = emptyList(),
    val results: List<ShopProduct> = emptyList(),
    val total: Int = 0,
    val searched: Boolean = false,
    val loading: Boolean = false,
    val error: String? = null
)
