/*
 * Wraps a SettingsViewModel as a no-argument function that runs dismissCloseAccountConfirm.
 */
package app.nav

import settings.SettingsViewModel

class DismissCloseAccountRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.dismissCloseAccountConfirm()
    }
}
