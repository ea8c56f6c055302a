/*
 * Wraps a SettingsViewModel as a Float function that passes the scale to setFontScale.
 */
package app.nav

import settings.SettingsViewModel

class ReaderScaleRef(private val receiver: SettingsViewModel) : (Float) -> Unit {
    override operator fun invoke(scale: Float) {
        receiver.setFontScale(scale)
    }
}
