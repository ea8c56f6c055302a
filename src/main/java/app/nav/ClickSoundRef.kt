/*
 * Wraps a SettingsViewModel as a Boolean function that passes the flag to setClickSound.
 */
package app.nav

import settings.SettingsViewModel

class ClickSoundRef(private val receiver: SettingsViewModel) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        receiver.setClickSound(enabled)
    }
}
