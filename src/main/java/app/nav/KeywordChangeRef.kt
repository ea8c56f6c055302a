/*
 * Forwards each keyword change to the search view model's updateKeyword.
 */
package app.nav

import app.search.SearchViewModel

class KeywordChangeRef(
    private val viewModel: SearchViewModel
) : (String) -> Unit {
    override fun invoke(keyword: String) {
        viewModel.updateKeyword(keyword)
    }
}
