/*
 * Checks whether an ad slot can be shown and starts the ad SDK if needed, returning null when
 * ready or a user-facing message otherwise. checkAdReadiness runs on the IO dispatcher: it finds
 * the slot's platform config, gets the user id, passes it to the shared SDK, then starts the SDK
 * once under a mutex. initDone lets later calls skip startup. The SDK's callback start is turned
 * into a suspending call limited to 12 seconds.
 */
package ad.init

import android.content.Context
import app.api2.AccountRepository
import app.api2.AdsApi
import app.core.Result
import app.model.AdPlatform
import app.model.AdSlot
import session.AdSession
import ads.reward.SafeAdCall.runCatchingAd
import com.velrilio.sdk.WMAdConfig
import com.velrilio.sdk.WindMillAd
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AdInitManager(
    private val context: Context,
    private val ads: AdsApi,
    private val auth: AccountRepository,
    private val session: AdSession
) {
    private val mutex = Mutex()
    private var initDone = false
    var userId: String? = null
        private set

    suspend fun checkAdReadiness(slot: AdSlot): String? =
        withContext(Dispatchers.IO) {
            runCatchingAd("广告就绪检查", "广告初始化失败，请稍后再试") {
                val platform = findTobidSlot(slot) ?: return@runCatchingAd "该广告暂不可用，请稍后再试"
                val id = fetchUserId() ?: return@runCatchingAd "账号信息未就绪，请稍后重试"
                userId = id
                // The id is pushed to the SDK on every call, including calls made after startup
                // has finished.
                WindMillAd.sharedAds().setUserId(id)
                // This unlocked read is only a fast path; the repeated check inside the lock
                // decides.
                if (initDone) return@runCatchingAd null
                val appId = platform.appId.orEmpty()
                if (appId.isBlank()) return@runCatchingAd "广告平台未配置完整，请联系客服"
                mutex.withLock {
                    // Another caller may have finished the SDK start while this one waited for the lock.
                    if (initDone) return@runCatchingAd null
                    val initMessage = initWithTimeout(appId)
                    if (initMessage != null) return@runCatchingAd initMessage
                    initDone = true
                }
                null
            }
        }

    /**
     * Suspends until AdInitCallback reports; asResumeCallback ignores a second report or one
     * arriving after cancellation.
     */
    private suspend fun initSdk(ad: WindMillAd, appId: String): Boolean =
        suspendCancellableCoroutine { cont ->
            val config = WMAdConfig.Builder().appId(appId).build()
            ad.startWithAppId(
                context,
                appId,
                config,
                AdInitCallback(asResumeCallback(cont))
            )
        }

    private suspend fun fetchUserId(): String? {
        val cached = session.userId
        // A blank cached id counts as missing, so the profile is loaded instead.
        if (!cached.isNullOrBlank()) return cached
        return when (val res = auth.loadProfile()) {
            is Result.Ok -> res.value.id.takeIf { it.isNotBlank() }
            is Result.Err -> null
        }
    }

    private suspend fun findTobidSlot(slot: AdSlot): AdPlatform? {
        // Any code other than exactly "tobid" yields null, which the caller reports as the ad
        // being unavailable.
        if (slot.platformCode != "tobid") return null
        val cfg = (ads.fetchAdConfig() as? Result.Ok)?.value ?: return null
        return cfg.platforms.firstOrNull { it.code == "tobid" }
    }

    private suspend fun initWithTimeout(appId: String): String? {
        val ad = WindMillAd.sharedAds()
        ad.setDebugEnable(false)
        // If the SDK already reports being started, only the ad preferences are applied and
        // startup is skipped.
        if (ad.isInit) {
            ad.setPersonalizedAdvertisingOn(true)
            ad.setAdult(true)
            return null
        }
        // A null here means 12000 ms passed with no callback, kept apart from false, which comes
        // from onInitFailed.
        val ok = withTimeoutOrNull(12000L) { initSdk(ad, appId) }
            ?: return "广告初始化超时，请稍后再试"
        if (!ok) return "广告初始化失败，请稍后再试"
        ad.setPersonalizedAdvertisingOn(true)
        ad.setAdult(true)
        return null
    }

    private class AdInitCallback(
        private val callback: (Boolean) -> Unit
    ) : WindMillAd.WindMillAdInitListener {
        override fun onInitSuccess() {
            callback(true)
        }

        override fun onInitFailed(code: Int, message: String) {
            callback(false)
        }
    }

    companion object
}
