package com.velrilio

import android.app.Activity
import examples.AdapterHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdaptersTest {

    /** One reward adapter per rewarding network, and Baidu's full-screen interstitial, load, play and close. */
    @Test
    fun eachNetworkLoadsAndShowsThroughItsAdapter() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val played = listOf("callLoadSuccess", "callVideoAdShow", "callVideoAdPlayComplete")
        for (network in listOf("csj", "gdt", "kuaishou")) {
            AdapterHost.init(activity, network) {}
            // Each rewarded adapter must emit the shared sequence, then a reward event, then
            // close.
            val events = AdapterHost.drive(activity, "com.velrilio.$network.RewardAdAdapter", intArrayOf()) {}
            // The network name is the assertion message, identifying which adapter failed.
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
        // Records each callback as its name followed by its arguments joined with commas.
        adapter.events = java.util.function.BiConsumer { name, args -> events += "$name ${args.joinToString()}" }
        // Empty maps mean no placement id is given.
        adapter.loadAd(activity, mutableMapOf(), mutableMapOf())
        // Exactly one callback, the failure, fires, and it fires before loadAd returns.
        assertEquals(1, events.size)
        assert(events[0].startsWith("callLoadFail 600200(141)")) { events[0] }
    }
}
