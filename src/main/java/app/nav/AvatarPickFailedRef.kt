/*
 * Adapts a ProfileViewModel into a callback that flags an image read error.
 */
package app.nav

import app.profile.ProfileViewModel

class AvatarPickFailedRef(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() = receiver.setImageReadError()
}
