/*
 * Wraps a SettingsViewModel as a no-argument function that runs clearMessage.
 */
package app.nav

import settings.SettingsViewModel

class SettingsConsumeMessageRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.clearMessage()
    }
}
