/*
 * Wraps a SettingsViewModel as a no-argument function that runs logout.
 */
package app.nav

import settings.SettingsViewModel

class LogoutRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.logout()
    }
}
