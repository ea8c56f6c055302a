/*
 * Renders a row of compact shop product cards as one lazy list item, giving each card an equal
 * weighted share of the width and reporting its product id on click.
 */
package app.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.ShopProduct
import app.ui.shop.ShopProductCard

internal class DiscoverProductRowItem(
    private val products: List<ShopProduct>,
    private val onProductClick: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.renderProductRow() {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cards always use compact = true here; an empty list draws no cards and no spacer,
            // leaving an empty row.
            products.forEach { product ->
                ShopProductCard(product, { onProductClick(product.id) }, Modifier.weight(1f), compact = true)
            }
            // Keeps a lone card at half width.
            if (products.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}
