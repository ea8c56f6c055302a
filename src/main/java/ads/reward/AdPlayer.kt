package ads.reward

import android.view.ViewGroup

import app.model.AdSlot

/**
 * 广告播放：开屏与激励视频，结果见 [AdResult]。
 */
interface AdPlayer {

    /** 在 [container] 中展示开屏广告，广告关闭后返回。 */
    suspend fun showSplash(slot: AdSlot, container: ViewGroup): AdResult

    /** 播放激励视频，关闭后返回；只有完整观看才是成功。 */
    suspend fun showReward(slot: AdSlot): AdResult
}
