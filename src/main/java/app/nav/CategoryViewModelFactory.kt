/*
 * Builds the ShopViewModel for the category screen's viewModel() lookup, passing it the app
 * container.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import app.core.AppContainer
import app.ui.shop.ShopViewModel

class CategoryViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
    /**
     * Returns a ShopViewModel whatever modelClass asks for, so callers must request ShopViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        @Suppress("UNCHECKED_CAST")
        return ShopViewModel(container) as T
    }
}
