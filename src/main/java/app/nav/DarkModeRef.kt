/*
 * Wraps a SettingsViewModel as a Boolean function that passes the flag to setDarkMode.
 */
package app.nav

import settings.SettingsViewModel

class DarkModeRef(private val receiver: SettingsViewModel) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        receiver.setDarkMode(enabled)
    }
}
