package image

import app.coins.SoundPlayer
import app.ui.tap.TappableSource

/**
 * 点击与金币音效服务：[tap] 播放点击音，[play] 播放金币音。
 */
interface ImageCache : TappableSource, SoundPlayer {
    /** Called right after the click sound is switched on. */
    fun startSyncJob()

    /** Called right after the reward sound is switched on. */
    fun startPushJob()

    /** Called after a reward was credited outside [CoinFeedback][app.coins.CoinFeedback]. */
    fun refresh()
}
