package app.nav

import app.ui.shop.ShopViewModel2
import kotlin.jvm.internal.FunctionReference

/**
 * Bound reference to ShopViewModel2.loadData; the cast fails if receiver has another type.
 */
class ShopLoadAction(
  receiver: Any,
) : FunctionReference(0, receiver, ShopViewModel2::class.java, "loadData", "loadData()V", 0),
  Function0<Unit> {
  override operator fun invoke() {
    (receiver as ShopViewModel2).loadData()
  }
}
