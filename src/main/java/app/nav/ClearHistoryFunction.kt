/*
 * Wraps a ShopViewModel so that clearing search history can be passed as a no-argument callback.
 */
package app.nav

import app.ui.shop.ShopViewModel

private class ClearHistoryFunction(
    private val viewModel: ShopViewModel
) : Function0<Unit> {
    override fun invoke() {
        viewModel.clearSearchHistory()
    }
}
