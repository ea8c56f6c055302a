/*
 * Immutable order-detail screen state; loading defaults to true because fetching starts at
 * creation.
 */
package app.ui.shop

import app.model.ShopOrder

data class ShopOrderDetailState(
    val loading: Boolean = true,
    val order: ShopOrder? = null,
    val busy: Boolean = false,
    val error: String? = null,
    val message: String? = null
)
