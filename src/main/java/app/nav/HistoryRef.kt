/*
 * Callback that submits a chosen history keyword as a new search.
 */
package app.nav

import app.search.SearchViewModel

class HistoryRef(
    private val viewModel: SearchViewModel
) : (String) -> Unit {
    override fun invoke(keyword: String) {
        viewModel.submitSearch(keyword)
    }
}
