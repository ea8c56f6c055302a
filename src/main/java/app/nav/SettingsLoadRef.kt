/*
 * Wraps a SettingsViewModel as a no-argument function that runs loadSettings.
 */
package app.nav

import settings.SettingsViewModel

class SettingsLoadRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.loadSettings()
    }
}
