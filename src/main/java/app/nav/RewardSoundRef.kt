/*
 * Wraps a SettingsViewModel as a Boolean function that passes the flag to setRewardSound.
 */
package app.nav

import settings.SettingsViewModel

class RewardSoundRef(private val receiver: SettingsViewModel) : (Boolean) -> Unit {
    override operator fun invoke(enabled: Boolean) {
        receiver.setRewardSound(enabled)
    }
}
