/*
 * Creates the search view model from the app container for the lifecycle view-model provider.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import app.search.SearchViewModel

// ==================== ViewModel Factory ====================

class SearchViewModelFactory(
    private val container: AppContainer
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // modelClass and extras are not used: every call builds a new SearchViewModel and casts it
        // to T.
        return SearchViewModel(container) as T
    }
}
