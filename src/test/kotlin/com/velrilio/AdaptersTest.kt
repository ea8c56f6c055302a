package com.velrilio

import android.app.Activity
import android.widget.FrameLayout
import ads.csj.FeedNativeAdData
import com.bytedance.sdk.openadsdk.SizedFeedAd
import com.velrilio.sdk.release.PluginLauncher
import examples.AdapterHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {

    /** One reward adapter per rewarding network, and Baidu's full-screen interstitial, load, play and close. */
    @Test
    fun eachNetworkLoadsAndShowsThroughItsAdapter() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val played = listOf("callLoadSuccess", "callVideoAdShow", "callVideoAdPlayComplete")
        for (network in listOf("csj", "gdt", "kuaishou")) {
            AdapterHost.init(activity, network) {}
            val events = AdapterHost.drive(activity, "com.velrilio.$network.RewardAdAdapter", intArrayOf()) {}
            assertEquals(network, played + "callVideoAdRewardWithData" + "callVideoAdClosed", events)
        }
        AdapterHost.init(activity, "baidu") {}
        val events = AdapterHost.drive(activity, "com.velrilio.baidu.InterstitialAdAdapter", intArrayOf(1)) {}
        assertEquals(played + "callVideoAdClosed", events)
    }

    /** A load without a placement id fails at once with the adapters' parameter error. */
    @Test
    fun missingPlacementFailsTheLoad() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val events = mutableListOf<String>()
        val adapter = com.velrilio.gdt.RewardAdAdapter()
        adapter.events = java.util.function.BiConsumer { name, args -> events += "$name ${args.joinToString()}" }
        adapter.loadAd(activity, mutableMapOf(), mutableMapOf())
        assertEquals(1, events.size)
        assert(events[0].startsWith("callLoadFail 600200(141)")) { events[0] }
    }

    /** A CSJ feed ad that reports no view width leaves its media container's height as it is. */
    @Test
    fun feedAdOfUnknownWidthKeepsTheContainerHeight() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(container, FrameLayout.LayoutParams(1080, 300)) })
        FeedNativeAdData(SizedFeedAd(activity, 0, 360)).bindMediaView(activity, container)
        shadowOf(activity.mainLooper).idle()
        assertEquals(300, container.layoutParams.height)
    }

    /** A plugin activity that can't be started is reported as not launched. */
    @Test
    fun launchingAMissingPluginActivityFails() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).checkActivities(true)
        assertFalse(PluginLauncher.launch(activity.application, "com.velrilio.sdk.MissingActivity", null, null) as Boolean)
    }
}
