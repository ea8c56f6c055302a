/*
 * Exposes the wallet view model's loadPage as a one-argument function value.
 */
package app.nav

import wallet.WalletViewModel2

class LoadPageReference(private val viewModel: WalletViewModel2) : (Int) -> Unit {

    override fun invoke(page: Int) {
        viewModel.loadPage(page)
    }

}
