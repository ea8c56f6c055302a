/*
 * Turns a lazy-list index into an item key by passing the index and that row to keyOf.
 */
package app.ui.shop

import app.model.ShopProduct

private class ItemKeyLookup(
    private val keyOf: (index: Int, item: List<ShopProduct>) -> Any,
    private val items: List<List<ShopProduct>>
) : (Int) -> Any {
  override fun invoke(index: Int): Any {
    return keyOf(index, items[index])
  }
}
