package app.search

import app.model.Category
import app.model.Entry

/**
 * loading starts true because the first load is launched on creation.
 */
data class SearchState(
    val keyword: String = "",
    val categoryId: String? = null,
    val categories: List<Category> = emptyList(),
    val history: List<String> = emptyList(),
    val results: List<Entry> = emptyList(),
    val total: Int = 0,
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: String? = null,
)
