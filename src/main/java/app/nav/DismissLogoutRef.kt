/*
 * Wraps a SettingsViewModel as a no-argument function that runs dismissLogoutConfirm.
 */
package app.nav

import settings.SettingsViewModel

class DismissLogoutRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.dismissLogoutConfirm()
    }
}
