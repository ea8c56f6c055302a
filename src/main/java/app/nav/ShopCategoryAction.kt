package app.nav

import app.ui.shop.ShopViewModel2

/**
 * Bound one-argument reference to ShopViewModel2.setFilterIndex, taking an Int index.
 */
class ShopCategoryAction(
  private val receiver: Any,
) : Function1<Int, Unit> {
  fun onCategorySelected(p0: Int) {
    (receiver as ShopViewModel2).setFilterIndex(p0)
  }

  /**
   * Forwards the value unchanged; toInt on an Int is the identity.
   */
  override operator fun invoke(p0: Int) {
    onCategorySelected(p0.toInt())
  }
}
