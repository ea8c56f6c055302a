/*
 * Immutable UI state for the shop address list, covering loading, refresh, submission, messages
 * and success counters.
 */
package app.ui.shop

import app.model.ShopAddress

data class ShopAddressesState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val items: List<ShopAddress> = emptyList(),
    val error: String? = null,
    val submitting: Boolean = false,
    val message: String? = null,
    val savedTick: Int = 0,
    val deletedTick: Int = 0
)
