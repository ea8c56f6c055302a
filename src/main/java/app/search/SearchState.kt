/*
 * Immutable snapshot of the encyclopedia search screen, replaced through copy on every change;
 * loading defaults to true because the view model starts a load as soon as it is created.
 */
package app.search

import app.model.EncyclopediaCategory
import app.model.EncyclopediaEntry

data class SearchState(
    val keyword: String = "",
    val categoryId: String? = null,
    val categories: List<EncyclopediaCategory> = emptyList(),
    val history: List<String> = emptyList(),
    val results: List<EncyclopediaEntry> = emptyList(),
    val total: Int = 0,
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val error: String? = null,
)
