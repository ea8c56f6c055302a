/*
 * Draws one lazy-list row of product cards from pre-chunked product lists. Tapping a card passes
 * that product's id to onSelect.
 */
package app.ui.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.model.ShopProduct
import app.theme.AppTheme

private class IndexedRowItems(
    private val lists: List<List<ShopProduct>>,
    private val onSelect: (String) -> Unit,
    private val layoutState: MutableState<Int>
) {
  @Composable
  fun LazyItemScope.composeRow(index: Int) {
    Row(Modifier.padding(horizontal = AppTheme.spacing.padX), horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap), verticalAlignment = Alignment.Top) {
      // Each card gets weight 1f, so two cards split the row evenly and a lone card fills it.
      // Cards are compact only while layoutState holds 1.
      lists[index].forEach { product ->
        ShopProductCard(product, { onSelect(product.id) }, Modifier.weight(1f), compact = layoutState.value == 1)
      }
    }
  }
}
