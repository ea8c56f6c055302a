package app.nav

import app.ui.shop.ShopViewModel2
import kotlin.jvm.internal.FunctionReference

/**
 * Bound reference to ShopViewModel2.refresh with no arguments; receiver must be a ShopViewModel2.
 */
class ShopRefreshAction(
  receiver: Any,
) : FunctionReference(0, receiver, ShopViewModel2::class.java, "refresh", "refresh()V", 0),
  Function0<Unit> {
  override operator fun invoke() {
    (receiver as ShopViewModel2).refresh()
  }
}
