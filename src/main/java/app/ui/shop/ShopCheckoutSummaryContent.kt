/*
 * Lays out the checkout summary inside a column: the quantity card, a gap, an address card for
 * physical products only, then the available gold-bean balance and the total the order needs.
 */
package app.ui.shop

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.ShopProduct
import app.ui.components.KeyValueRow
import app.ui.components.formatAmount

class ShopCheckoutSummaryContent(
    private val state: ShopProductState,
    private val onAction: (Int) -> Unit,
    private val product: ShopProduct,
    private val onAddressSelect: (Int) -> Unit,
    private val onSubmit: () -> Unit
) {
    @Composable
    fun drawCoinSummary(columnScope: ColumnScope) {
        ShopQuantityCard(state, onAction)
        Spacer(modifier = Modifier.height(20.dp))
        // Virtual products skip address choice entirely. In the address card, the add action is
        // wired to onSubmit.
        if (!product.isVirtual()) {
            ShopAddressCard(
                product = product,
                addresses = state.addresses,
                selectedIndex = state.selectedAddressIndex,
                onSelect = onAddressSelect,
                onAdd = onSubmit
            )
        }
        KeyValueRow("可用金豆", formatAmount(state.balance))
        // Both amounts pass through formatAmount, but only this line adds the unit suffix.
        KeyValueRow("本次所需", formatAmount(state.totalPrice) + " 金豆")
    }
}
