/*
 * Exposes the wallet view model's loadMore as a plain function value.
 */
package app.nav

import wallet.WalletViewModel2

class LoadMoreReference(private val viewModel: WalletViewModel2) : () -> Unit {

    override fun invoke() {
        viewModel.loadMore()
    }

}
