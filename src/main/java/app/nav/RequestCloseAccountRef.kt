/*
 * Adapts a SettingsViewModel into a callback that requests account closure.
 */
package app.nav

import settings.SettingsViewModel

class RequestCloseAccountRef(private val receiver: SettingsViewModel) : () -> Unit {
    override fun invoke() = receiver.requestCloseAccount()
}
