/*
 * Builds the InviteViewModel behind the wallet screen, passing it the app container.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import wallet.InviteViewModel

class WalletViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
    /**
     * Returns an InviteViewModel whatever modelClass asks for, so callers must request
     * InviteViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        return InviteViewModel(container) as T
    }
}
