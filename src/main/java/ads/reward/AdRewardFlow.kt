/*
 * Shows an ad through AdPlayer and only on a success result records the slot in AdSession, then
 * calls AdsApi with a tracking id. Splash returns true or false, reward returns the message for
 * the user.
 */
package ads.reward

import android.view.ViewGroup

import app.api2.AdsApi
import app.core.Result
import app.model.AdSlot

import session.AdSession

/**
 * 广告 -> 奖励全流程。
 *
 * @param session 会话
 */
class AdRewardFlow(
    private val ads: AdsApi,
    private val player: AdPlayer,
    private val session: AdSession
) {

    // 花括号不可省：否则下一行的 suspend 会被当作伴生对象的名字
    companion object {}

    /**
     * 入口：展示开屏广告，展示成功后上报曝光。
     * @param slot 广告信息
     * @param container 开屏容器
     */
    suspend fun checkSplashShown(slot: AdSlot, container: ViewGroup): Boolean {
        return when (player.showSplash(slot, container)) {
            is AdResult.AdResultSuccess -> {
                session.recordShown(slot.code)
                ads.reportImpression(buildTrackingId(slot), slotCode = slot.code, scene = "splash")
                true
            }

            else -> false
        }
    }

    /**
     * 入口：展示激励广告，返回给用户的提示文案。
     */
    suspend fun awaitRewardMessage(slot: AdSlot): String {
        return when (val r = player.showReward(slot)) {
            is AdResult.AdResultSuccess -> {
                session.recordShown(slot.code)
                val trackingId = buildTrackingId(slot)
                // Both acknowledgement outcomes give a pending-reward message, so a failed backend
                // call does not hide that the view was already recorded.
                when (ads.acknowledgeAd(trackingId, slot.platformCode, slot.code)) {
                    is Result.Ok -> "奖励发放中，稍后到账"
                    is Result.Err -> "已记录本次观看，奖励发放中"
                }
            }
            is AdResult.AdResultError -> r.message
            is AdResult.AdResultDismissed -> "完整观看后才能获得奖励"
        }
    }

    /**
     * Session "s1" and code "A" at 1000 ms give "s1-A-1000". Each call reads the clock again, so
     * ids differ per call.
     */
    fun buildTrackingId(slot: AdSlot): String =
        "${session.sessionId()}-${slot.code}-${System.currentTimeMillis()}"

}
