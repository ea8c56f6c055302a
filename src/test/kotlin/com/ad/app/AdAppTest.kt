/*
 * Checks the services that AdApp's AppContainer wires to platform parts. Network status comes from
 * ConnectivityManager callbacks, and the credit tone uses ToneGenerator gated by
 * storage.rewardSound. WeChat authorization is tested in sdk and mock modes, with outcomes
 * arriving as BindEvents from shareRepository. bindEvents starts a collector on an Unconfined
 * scope, so events are appended in the emitting call and can be asserted straight after it.
 */
package com.ad.app

import android.net.ConnectivityManager
import androidx.test.core.app.ApplicationProvider
import app.model.WechatClientConfig
import app.wechat.BindEvent
import app.wechat.WeChatAuthState
import com.talterix.ad.wxapi.WXEntryActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
class AdAppTest {
    private val app = ApplicationProvider.getApplicationContext<AdApp>()
    private val container = app.appContainer()

    private fun bindEvents(): MutableList<BindEvent> {
        val events = mutableListOf<BindEvent>()
        // With Unconfined there is no dispatcher hop, so events are already in the list when the
        // triggering call returns.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { container.shareRepository.bindEvents().collect { events += it } }
        return events
    }

    @Test
    fun networkStatusFlipsOffline() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        assertEquals(true, container.networkStatus.isOnline.value)
        // Calling onLost on every registered callback simulates losing the active network.
        shadowOf(cm).networkCallbacks.forEach { it.onLost(cm.activeNetwork!!) }
        assertEquals(false, container.networkStatus.isOnline.value)
    }

    @Test
    fun coinCreditSoundsOnlyWhileRewardSoundIsOn() {
        // Tone counts are compared against this baseline rather than zero.
        val played = ShadowToneGenerator.getPlayedTones().size
        container.storage.rewardSound = false
        // The credit is accepted even with sound off, and no tone is played.
        assertTrue(container.coinFeedback.tryAddCredit("签到奖励", 5))
        assertEquals(played, ShadowToneGenerator.getPlayedTones().size)
        container.storage.rewardSound = true
        container.coinFeedback.tryAddCredit("签到奖励", 5)
        // Turning sound back on makes the same credit play exactly one tone.
        assertEquals(played + 1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun weChatAuthAnswersThroughEntryActivity() {
        val events = bindEvents()
        val share = container.shareRepository
        share.saveWechat(WechatClientConfig("wx_test", "sdk", "snsapi_userinfo", true))
        // Robolectric's package manager has no WeChat installed. currentStatus still reports
        // Pending and starts an intent, which is replayed below.
        assertFalse(share.isWeChatInstalled())
        assertEquals(WeChatAuthState.Pending, share.currentStatus())

        val answer = shadowOf(app).nextStartedActivity
        // Replaying the started intent into WXEntryActivity delivers the answer; the activity
        // finishes as soon as it is created.
        val activity = Robolectric.buildActivity(WXEntryActivity::class.java, answer).create().get()
        assertTrue(activity.isFinishing)
        // Exactly one event is emitted, a Failure with code 0 and a message starting with "stub-".
        val event = events.single() as BindEvent.Failure
        assertEquals(0, event.code)
        assertTrue(event.message!!.startsWith("stub-"))

        // 授权结束后再收到同一回调视为过期，不再发出
        share.clearPending()
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).create()
        // The count stays at 1.
        assertEquals(1, events.size)
    }

    @Test
    fun mockModeAnswersWithTheSameDeviceCode() {
        val events = bindEvents()
        val share = container.shareRepository
        share.saveWechat(WechatClientConfig("", "mock", "snsapi_userinfo", true))
        // An empty app id in mock mode is reported as installed.
        assertTrue(share.isWeChatInstalled())
        share.currentStatus()
        share.currentStatus()
        val codes = events.map { (it as BindEvent.Failure).message }
        assertEquals(2, codes.size)
        // Two currentStatus calls emit two Failure events with the same message, so the device
        // code stays the same across calls.
        assertEquals(codes[0], codes[1])

        share.saveWechat(WechatClientConfig("", "mock", "snsapi_userinfo", false))
        // With the last config field false, currentStatus returns Failed directly.
        assertTrue(share.currentStatus() is WeChatAuthState.Failed)
    }
}
