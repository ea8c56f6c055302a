/*
 * Adapts a ProfileViewModel into a no-argument callback that triggers its load.
 */
package app.nav

import app.profile.ProfileViewModel

class LoadRef(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() = receiver.load()
}
