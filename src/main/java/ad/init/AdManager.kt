/*
 * Plays splash and reward ads through the mediation SDK's ad classes for an AdPlayer caller. Each
 * show call first asks AdInitManager whether the slot can play and returns any message it gives as
 * an error result. Otherwise the call suspends until an SDK listener passes a result to the
 * callback built by asResumeCallback. Success versus dismissed is settled only on the close event,
 * using a flag that an earlier listener callback sets for that call.
 */
package ad.init

import android.content.Context
import android.view.ViewGroup
import app.api2.AccountRepository
import app.api2.AdsApi
import app.model.AdSlot
import ads.reward.AdPlayer
import ads.reward.AdResult
import com.velrilio.sdk.WindMillError
import com.velrilio.sdk.reward.WMRewardAd
import com.velrilio.sdk.splash.WMSplashAd
import kotlinx.coroutines.suspendCancellableCoroutine
import session.AdSession

/**
 * Plays splash and reward ads through the mediation SDK, after [AdInitManager] reports the SDK
 * ready for the slot; a readiness message comes back as an error result.
 */
class AdManager(
    private val context: Context,
    ads: AdsApi,
    auth: AccountRepository,
    session: AdSession
) : AdPlayer {

    /**
     * Built from the same constructor arguments; it supplies both the readiness check and the user
     * id handed to reward ads.
     */
    private val initManager = AdInitManager(context, ads, auth, session)

    override suspend fun showSplash(slot: AdSlot, container: ViewGroup): AdResult {
        // A non-null readiness message returns early, before any SDK ad object is created.
        initManager.checkAdReadiness(slot)?.let { return AdResult.AdResultError(it) }
        return suspendCancellableCoroutine { cont ->
            val done = asResumeCallback(cont)
            // Local to this call, so repeated splash requests never share the flag.
            var presented = false
            WMSplashAd(context, slot.code, object : WMSplashAd.Listener {
                override fun onSplashAdSuccessPresent() {
                    presented = true
                }

                override fun onSplashAdFailToLoad(error: WindMillError, placementId: String?) =
                    done(AdResult.AdResultError("开屏广告加载失败"))

                // 展示过才算成功；未展示就关闭视为跳过
                override fun onSplashClosed() =
                    done(if (presented) AdResult.AdResultSuccess else AdResult.AdResultDismissed)
            }).loadAdAndShow(container)
        }
    }

    override suspend fun showReward(slot: AdSlot): AdResult {
        initManager.checkAdReadiness(slot)?.let { return AdResult.AdResultError(it) }
        return suspendCancellableCoroutine { cont ->
            val done = asResumeCallback(cont)
            var rewarded = false
            WMRewardAd(context, slot.code, initManager.userId).loadAndShow(object : WMRewardAd.Listener {
                override fun onVideoAdLoadSuccess(placementId: String) {}

                override fun onVideoAdLoadError(error: WindMillError) =
                    done(AdResult.AdResultError("广告加载失败，请稍后再试"))

                override fun onVideoAdPlayStart() {}

                // Only a verified reward counts; an unverified callback leaves the close to report
                // dismissed.
                override fun onVideoRewarded(verified: Boolean) {
                    rewarded = verified
                }

                // 关闭时才结算：看完得到奖励为成功，否则为中途关闭
                override fun onVideoAdClosed() =
                    done(if (rewarded) AdResult.AdResultSuccess else AdResult.AdResultDismissed)
            })
        }
    }
}
