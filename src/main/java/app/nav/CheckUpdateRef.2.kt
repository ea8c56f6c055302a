/*
 * Wraps a SettingsViewModel as a no-argument function that runs checkUpdate.
 */
package app.nav

import settings.SettingsViewModel

class CheckUpdateRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.checkUpdate()
    }
}
