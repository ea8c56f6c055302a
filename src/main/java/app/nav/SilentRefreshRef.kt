/*
 * Adapts a TeamViewModel into a no-argument function that runs reload.
 */
package app.nav

import app.team.viewmodel.TeamViewModel

class SilentRefreshRef(private val receiver: TeamViewModel) : () -> Unit {
    override fun invoke() = receiver.reload()
}
