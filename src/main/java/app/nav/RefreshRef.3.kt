/*
 * No-argument refresh callback that makes the search view model reload.
 */
package app.nav

import app.search.SearchViewModel

class RefreshRef(
    private val viewModel: SearchViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.reload()
    }
}
