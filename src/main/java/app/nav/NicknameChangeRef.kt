/*
 * Adapts a ProfileViewModel into a callback forwarding each edited nickname string.
 */
package app.nav

import app.profile.ProfileViewModel

class NicknameChangeRef(private val receiver: ProfileViewModel) : (String) -> Unit {
    override fun invoke(nickname: String) = receiver.updateNickname(nickname)
}
