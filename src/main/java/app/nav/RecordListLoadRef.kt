/*
 * Lets an InviteDetailViewModel's initial load be passed wherever a plain () -> Unit callback is
 * expected.
 */
package app.nav

import app.invite.InviteDetailViewModel

/** Function reference to [InviteDetailViewModel.loadInitialState]. */
private class RecordListLoadRef(private val viewModel: InviteDetailViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadInitialState()
}
