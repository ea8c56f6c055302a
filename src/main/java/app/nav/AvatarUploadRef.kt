/*
 * Adapts a ProfileViewModel into a callback that sets avatar preview bytes.
 */
package app.nav

import app.profile.ProfileViewModel

class AvatarUploadRef(private val receiver: ProfileViewModel) : (ByteArray) -> Unit {
    override fun invoke(bytes: ByteArray) = receiver.setAvatarPreview(bytes)
}
