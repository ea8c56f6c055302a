/*
 * Forwards a sort index to ShopViewModel2.selectSort, casting the receiver on each call.
 */
package app.nav

import app.ui.shop.ShopViewModel2

class ShopSortAction(
  private val receiver: Any,
) : Function1<Int, Unit> {
  fun onSortSelected(p0: Int) {
    (receiver as ShopViewModel2).selectSort(p0)
  }

  override operator fun invoke(p0: Int) {
    onSortSelected(p0.toInt())
  }
}
