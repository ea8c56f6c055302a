/*
 * Builds a WalletViewModel2 for the container and the currency given at construction, whatever
 * model class is requested.
 */
package app.nav

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import app.core.AppContainer
import wallet.CurrencyType
import wallet.WalletViewModel2

class LoadViewModelFactory(private val container: AppContainer, private val currency: CurrencyType) :
    ViewModelProvider.Factory {
    /**
     * modelClass and extras are ignored, so every call yields a new instance tied to this
     * factory's currency.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        WalletViewModel2(container, currency) as T
}
