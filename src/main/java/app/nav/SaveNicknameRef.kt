/*
 * Adapts a ProfileViewModel into a no-argument callback that saves the profile.
 */
package app.nav

import app.profile.ProfileViewModel

class SaveNicknameRef(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() = receiver.saveProfile()
}
