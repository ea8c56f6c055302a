/*
 * Adapts ShopViewModel.onKeywordChanged into a String callback object usable as a function.
 */
package app.nav

import app.ui.shop.ShopViewModel

private class KeywordChangeFunction(
    private val viewModel: ShopViewModel
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        viewModel.onKeywordChanged(query)
    }
}
