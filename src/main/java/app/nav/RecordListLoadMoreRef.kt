/*
 * Adapts an InviteDetailViewModel into a no-argument callback that calls loadMore.
 */
package app.nav

import app.invite.InviteDetailViewModel

private class RecordListLoadMoreRef(private val viewModel: InviteDetailViewModel) : () -> Unit {
    override fun invoke() = viewModel.loadMore()
}
