package app.nav

import app.ui.shop.ShopViewModel2

/**
 * Bound reference to ShopViewModel2.loadData; the cast fails if receiver has another type.
 */
class ShopLoadAction(
  private val receiver: Any,
) : Function0<Unit> {
  override operator fun invoke() {
    (receiver as ShopViewModel2).loadData()
  }
}
