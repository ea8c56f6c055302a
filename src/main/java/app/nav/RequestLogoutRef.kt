/*
 * Wraps a SettingsViewModel as a no-argument function that runs requestLogout.
 */
package app.nav

import settings.SettingsViewModel

class RequestLogoutRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.requestLogout()
    }
}
