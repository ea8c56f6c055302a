/*
 * No-argument callback that tells the search view model to clear its history.
 */
package app.nav

import app.search.SearchViewModel

class ClearHistoryRef(
    private val viewModel: SearchViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.clearHistory()
    }
}
