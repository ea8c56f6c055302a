/*
 * Adapts a ProfileViewModel into a callback that resets the default avatar.
 */
package app.nav

import app.profile.ProfileViewModel

class ResetAvatarRef(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() = receiver.resetToDefaultAvatar()
}
