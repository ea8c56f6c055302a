/*
 * Immutable product purchase screen state; its two getters recompute from the fields on every
 * read.
 */
package app.ui.shop

import app.model.AdArea
import app.model.ShopAddress
import app.model.ShopProduct

data class ShopProductState(
    val loading: Boolean = true,
    val product: ShopProduct? = null,
    val addresses: List<ShopAddress> = emptyList(),
    val selectedAddressIndex: Int = 0,
    val quantity: Int = 1,
    val balance: Int = 0,
    val submitting: Boolean = false,
    val bindRequired: Boolean = false,
    val nativeAd: AdArea = AdArea.AdAreaEmpty,
    val error: String? = null,
    val message: String? = null,
    val placedOrderNo: String? = null
) {
    /**
     * Null when the index is out of range, such as index 0 with no addresses.
     */
    val selectedAddress: ShopAddress? get() = addresses.getOrNull(selectedAddressIndex)
    /**
     * A missing product prices as 0; coinPrice 50 times quantity 3 gives 150.
     */
    val totalPrice: Int get() = (product?.coinPrice ?: 0) * quantity
}
