/*
 * Builds WalletViewModel instances from the shared AppContainer for Compose viewModel() calls.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import wallet.WalletViewModel

@Suppress("UNCHECKED_CAST")
class ModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        // The requested class is not checked, and the result is cast to T.
        return WalletViewModel(container) as T
    }
}
