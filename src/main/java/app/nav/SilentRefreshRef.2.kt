/*
 * Adapts a ProfileViewModel into a no-argument callback that runs a silent refresh.
 */
package app.nav

import app.profile.ProfileViewModel

class SilentRefreshRef(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() = receiver.silentRefresh()
}
