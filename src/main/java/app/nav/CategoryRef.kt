/*
 * Forwards a category id, which may be null, to the search view model's category selection.
 */
package app.nav

import app.search.SearchViewModel

class CategoryRef(
    private val viewModel: SearchViewModel
) : (String?) -> Unit {
    override fun invoke(categoryId: String?) {
        viewModel.selectCategory(categoryId)
    }
}
