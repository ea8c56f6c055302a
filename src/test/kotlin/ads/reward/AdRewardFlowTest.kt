/*
 * Runs the reward-ad flow from the app container against a shared test server. It checks what a
 * fully watched, skipped or non-SDK ad does to the coin wallet and to the per-slot and daily show
 * counters in storage. Each test logs in as a guest first and takes the first slot of the needed
 * type from the fetched ad config. It then compares the wallet balance and the counters before and
 * after the flow runs.
 */
package ads.reward

import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import app.core.Result
import app.model.AdSlotType
import com.ad.app.AdApp
import com.velrilio.sdk.reward.WMRewardAd
import dates.DateFormats
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.SharedServer

@RunWith(RobolectricTestRunner::class)
class AdRewardFlowTest : SharedServer() {

    private val app = ApplicationProvider.getApplicationContext<AdApp>()
    private val container = app.appContainer()
    private val session = container.storage
    private val api = container.apiClient
    private val ads = container.adsApi
    private val account = container.sessionManager
    private val flow = container.adRewardFlow

    private fun today() = DateFormats.formatMillisAsDate(System.currentTimeMillis())
    /**
     * Reads the balance from the wallet endpoint; the !! makes a null response fail the test at
     * once instead of yielding a number.
     */
    private fun coins() = runBlocking { api.getJson("/app/wallet")!!.getInt("balance") }
    /**
     * The cast to Result.Ok throws when the config fetch fails, and first() throws when the config
     * has no slot of the requested type.
     */
    private fun slot(type: AdSlotType) = runBlocking { (ads.fetchAdConfig() as Result.Ok).value.slotsOfType(type).first() }

    @Test
    fun watchedRewardVideoCreditsCoinsAndCountsTheView() = runBlocking {
        account.guestLogin()
        val slot = slot(AdSlotType.REWARD)
        val before = coins()

        assertEquals("奖励发放中，稍后到账", flow.awaitRewardMessage(slot))

        assertEquals(before + 50, coins())
        // The per-slot count for today and the overall daily count each rise to 1 from a single
        // completed view.
        assertEquals(1, session.getSlotDailyShowCount(slot.code, today()))
        assertEquals(1, session.getDailyShowCount(today()))
    }

    @Test
    fun splashShowsInItsContainerAndIsCounted() = runBlocking {
        account.guestLogin()
        val slot = slot(AdSlotType.SPLASH)
        assertTrue(flow.checkSplashShown(slot, FrameLayout(app)))
        assertEquals(1, session.getSlotDailyShowCount(slot.code, today()))
    }

    @Test
    fun closedEarlyOrUnavailableAdsGiveNoReward() = runBlocking {
        account.guestLogin()
        val slot = slot(AdSlotType.REWARD)
        val before = coins()

        // watchToEnd is a static switch on the SDK class, shared by every test in the process, so
        // the finally block restores it even when the assertion fails.
        WMRewardAd.watchToEnd = false
        try {
            assertEquals("完整观看后才能获得奖励", flow.awaitRewardMessage(slot))
        } finally {
            WMRewardAd.watchToEnd = true
        }
        // 非聚合平台的广告位不经 SDK，直接提示不可用
        assertEquals("该广告暂不可用，请稍后再试", flow.awaitRewardMessage(slot.copy(platformCode = "other")))

        // Neither the skipped view nor the unavailable slot may change the balance or raise the
        // daily total above 0.
        assertEquals(before, coins())
        assertEquals(0, session.getDailyShowCount(today()))
    }
}
