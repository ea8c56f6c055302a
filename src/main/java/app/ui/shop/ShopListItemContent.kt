/*
 * Renders one address row of a lazy list. It pairs the address at the given position with a select
 * action that writes into the shared selected-address and index states.
 */
package app.ui.shop

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.model.ShopAddress

class ShopListItemContent(
    private val addresses: List<ShopAddress>,
    private val selectedAddress: MutableState<ShopAddress?>,
    private val addressIndex: MutableState<Int>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within the list's bounds, or this lookup throws.
        val address = addresses[index]
        // The select action is rebuilt only when the address at this position changes
        val onSelect = remember(address) { AddressSelectAction(address, selectedAddress, addressIndex) }
        ShopScreens.showItem(
            address = address,
            onSelect = onSelect
        )
    }
}
