/*
 * Wraps a SettingsViewModel as a no-argument function that runs clearCache.
 */
package app.nav

import settings.SettingsViewModel

class ClearCacheRef(private val receiver: SettingsViewModel) : () -> Unit {
    override operator fun invoke() {
        receiver.clearCache()
    }
}
