/*
 * Wraps InviteViewModel.refresh as a no-argument function object for callbacks.
 */
package app.nav

import wallet.InviteViewModel

class LoadFunction(private val viewModel: InviteViewModel) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
