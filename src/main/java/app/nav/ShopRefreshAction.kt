/*
 * Calls refresh on its receiver, which it casts to ShopViewModel2 on each call.
 */
package app.nav

import app.ui.shop.ShopViewModel2

class ShopRefreshAction(
  private val receiver: Any,
) : Function0<Unit> {
  override operator fun invoke() {
    (receiver as ShopViewModel2).refresh()
  }
}
