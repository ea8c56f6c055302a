package app.ui.shop

import app.model.ShopProduct

private class ItemTypeLookup(
    private val items: List<List<ShopProduct>>
) : (Int) -> Any? {
  // All rows share a single content type
  override fun invoke(index: Int): Any? {
    // Indexing first makes an out-of-range index throw, even though every row returns the same
    // type.
    items[index]
    return null
  }
}
