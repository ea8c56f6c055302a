package image

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import session.AdSession

/**
 * [ImageCache] 的实现：点击音用系统按键音，金币音用 [ToneGenerator]。
 *
 * Taps and credits sound only while the matching switch in [storage] is on; the two start jobs are
 * the previews played right after a switch is turned on.
 */
class DiskImageCache(context: Context, private val storage: AdSession) : ImageCache {

    /**
     * Null when the service is unavailable. click() then stays silent.
     */
    private val audio = context.getSystemService(AudioManager::class.java)

    // 部分机型没有可用音频通道时构造会抛异常，此时静音
    private val tones: ToneGenerator? by lazy {
        runCatching { ToneGenerator(AudioManager.STREAM_MUSIC, 80) }.getOrNull()
    }

    override fun tap() {
        if (storage.clickSound) click()
    }

    override fun play() {
        if (storage.rewardSound) coin()
    }

    /**
     * The previews ignore the stored switches, so they sound even if the switch value is read
     * before it is saved.
     */
    override fun startSyncJob() = click()

    override fun startPushJob() = coin()

    /**
     * Goes through play(), so the rewardSound switch still applies.
     */
    override fun refresh() = play()

    private fun click() {
        audio?.playSoundEffect(AudioManager.FX_KEY_CLICK)
    }

    private fun coin() {
        tones?.startTone(ToneGenerator.TONE_PROP_ACK, 150)
    }
}
