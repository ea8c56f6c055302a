package app.nav

import app.ui.shop.ShopViewModel2
import kotlin.jvm.internal.FunctionReference

/**
 * Bound reference to ShopViewModel2.loadNextPage; receiver must be a ShopViewModel2.
 */
class ShopLoadMoreAction(
  receiver: Any,
) : FunctionReference(0, receiver, ShopViewModel2::class.java, "loadNextPage", "loadNextPage()V", 0),
  Function0<Unit> {
  override operator fun invoke() {
    (receiver as ShopViewModel2).loadNextPage()
  }
}
