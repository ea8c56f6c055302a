/*
 * Adapts ShopViewModel.search into a String callback that runs a search with the given query.
 */
package app.nav

import app.ui.shop.ShopViewModel

private class SubmitKeywordFunction(
    private val viewModel: ShopViewModel
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        viewModel.search(query)
    }
}
