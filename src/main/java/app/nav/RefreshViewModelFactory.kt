/*
 * Builds an InviteViewModel from the app container for a viewModel() lookup.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import wallet.InviteViewModel

class RefreshViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and extras and always returns an InviteViewModel, so callers must request
     * that type.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        return InviteViewModel(container) as T
    }
}
