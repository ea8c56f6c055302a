/*
 * Adapts a ProfileViewModel into a no-argument callback that consumes its pending message.
 */
package app.nav

import app.profile.ProfileViewModel

class ConsumeMessageRef(private val receiver: ProfileViewModel) : () -> Unit {
    override fun invoke() = receiver.consumeMessage()
}
