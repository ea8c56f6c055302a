/*
 * Wraps a SettingsViewModel as a no-argument function that runs closeAccount.
 */
package app.nav

import settings.SettingsViewModel

class CloseAccountRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.closeAccount()
    }
}
