/*
 * Runs every custom ad network adapter end to end by class name. init builds a network's
 * AdapterProxy and starts it. drive builds one format adapter, loads it, shows it and destroys it.
 * Both pass each callback through the adapter's BiConsumer events hook. runAllAdapters walks
 * NETWORKS and prints everything, while AdaptersTest reuses init and drive to compare callback
 * name lists. Class names are formed as com.velrilio.<network>.<name>, so network and format keys
 * must match existing classes.
 */
package examples

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.velrilio.sdk.custom.WMCustomAdapterProxy
import com.velrilio.sdk.custom.WMCustomBannerAdapter
import com.velrilio.sdk.custom.WMCustomBaseAdapter
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter
import com.velrilio.sdk.custom.WMCustomNativeAdData
import com.velrilio.sdk.custom.WMCustomNativeAdapter
import com.velrilio.sdk.custom.WMCustomRewardAdapter
import com.velrilio.sdk.custom.WMCustomSplashAdapter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Does the mediation SDK's part for the custom ad networks, which the SDK would do from the class
 * names entered in its dashboard: for each network it creates the AdapterProxy by class name and
 * starts it, then creates every format adapter by class name, loads it, shows it, and prints each
 * callback that reaches the WMCustom* bases. The networks behind are the stand-ins in stubs/.
 *
 * Run: `mvn -q test -Dtest=AdapterHost`
 */
@RunWith(RobolectricTestRunner::class)
class AdapterHost {

    @Test
    fun runAllAdapters() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // mapOf keeps insertion order, so networks run as csj, gdt, kuaishou, baidu, and each
        // network is initialized before any of its formats is driven.
        for ((network, formats) in NETWORKS) {
            println("== $network")
            init(activity, network) { println("  $it") }
            for ((format, types) in formats) {
                for (type in types) {
                    // Labels each run with its type array, for example NativeAdAdapter 1/2; an
                    // empty array leaves just the format name.
                    println("-- $format ${type.joinToString("/")}")
                    drive(activity, "com.velrilio.$network.$format", type) { println("  $it") }
                }
            }
        }
    }

    companion object {
        /** Format adapter → the dashboard types to drive it with (interstitial type, or native type/sub-type). */
        val NETWORKS = mapOf(
            "csj" to mapOf(
                "SplashAdAdapter" to listOf(intArrayOf()), "RewardAdAdapter" to listOf(intArrayOf()),
                "InterstitialAdAdapter" to listOf(intArrayOf(1)), "BannerAdAdapter" to listOf(intArrayOf()),
                "NativeAdAdapter" to listOf(intArrayOf(0, 1), intArrayOf(1, 1), intArrayOf(0, 2), intArrayOf(1, 2)),
            ),
            "gdt" to mapOf(
                "SplashAdAdapter" to listOf(intArrayOf()), "RewardAdAdapter" to listOf(intArrayOf()),
                "InterstitialAdAdapter" to listOf(intArrayOf(0), intArrayOf(1)), "BannerAdAdapter" to listOf(intArrayOf()),
                "NativeAdAdapter" to listOf(intArrayOf(0, 1), intArrayOf(1, 1)),
            ),
            "kuaishou" to mapOf(
                "SplashAdAdapter" to listOf(intArrayOf()), "RewardAdAdapter" to listOf(intArrayOf()),
                "InterstitialAdAdapter" to listOf(intArrayOf(0), intArrayOf(1)), "BannerAdAdapter" to listOf(intArrayOf()),
                "NativeAdAdapter" to listOf(intArrayOf(0, 1), intArrayOf(0, 2), intArrayOf(1, 1)),
            ),
            "baidu" to mapOf(
                "InterstitialAdAdapter" to listOf(intArrayOf(0), intArrayOf(1)),
                "NativeAdAdapter" to listOf(intArrayOf(0, 1), intArrayOf(1, 1), intArrayOf(1, 2)),
            ),
        )

        /**
         * The same keys serve as both load maps and as show options. Each call gets its own
         * mutable copy, so changes an adapter makes to a map don't reach the next run.
         */
        private val params: Map<String, Any> = mapOf(
            "placementId" to "1001", "adSize" to "320x50", "ad_key_width" to 320, "ad_key_height" to 50,
        )

        /** Starts the network's SDK through its AdapterProxy. */
        fun init(activity: Activity, network: String, log: (String) -> Unit) {
            // Needs a public no-argument constructor. A missing class throws
            // ClassNotFoundException, and a class of another type fails the cast, ending the test.
            val proxy = Class.forName("com.velrilio.$network.AdapterProxy").getDeclaredConstructor().newInstance() as WMCustomAdapterProxy
            proxy.events = java.util.function.BiConsumer { name, args -> log(describe(name, args)) }
            proxy.initializeADN(activity, mutableMapOf<String, Any>("appId" to "demo-app", "apiKey" to "demo-key"))
        }

        /**
         * Creates the adapter by class name, loads and shows it; returns the callback names in
         * order (those of the native ads it loaded included).
         */
        fun drive(activity: Activity, className: String, type: IntArray, log: (String) -> Unit): List<String> {
            val events = mutableListOf<String>()
            val loaded = mutableListOf<WMCustomNativeAdData>()
            // Besides recording the callback name, collects native ads that arrive as a list in
            // the first argument. These are the only ads the native branch below renders, so a
            // native adapter that reports none shows nothing.
            val record = java.util.function.BiConsumer<String, Array<Any?>> { name, args ->
                events += name
                log(describe(name, args))
                (args.firstOrNull() as? List<*>)?.filterIsInstance<WMCustomNativeAdData>()?.let { loaded += it }
            }
            val adapter = Class.forName(className).getDeclaredConstructor().newInstance() as WMCustomBaseAdapter
            adapter.events = record
            // type must hold one value for an interstitial adapter and two for a native one, or
            // indexing throws; other formats ignore it. Reward adapters get a fixed user id
            // instead.
            when (adapter) {
                is WMCustomInterstitialAdapter -> adapter.interstitialAdType = type[0]
                is WMCustomNativeAdapter -> { adapter.nativeAdType = type[0]; adapter.nativeSubType = type[1] }
                is WMCustomRewardAdapter -> adapter.userId = "demo-user"
                else -> Unit
            }
            adapter.loadAd(activity, params.toMutableMap(), params.toMutableMap())
            // Runs whatever the load posted to the main thread, so load callbacks and the
            // collected native ads are in place before the show step; otherwise native runs could
            // find nothing to render.
            shadowOf(Looper.getMainLooper()).idle()
            val container = FrameLayout(activity)
            // A fresh container replaces the previous run's content, so views of earlier ads don't
            // stay on screen.
            activity.setContentView(container)
            when (adapter) {
                is WMCustomSplashAdapter -> adapter.showAd(container, params.toMutableMap())
                is WMCustomRewardAdapter -> adapter.showAd(activity, HashMap(), params.toMutableMap())
                is WMCustomInterstitialAdapter -> adapter.showAd(activity, HashMap(), params.toMutableMap())
                is WMCustomBannerAdapter -> adapter.bannerView?.let { container.addView(it) }
                is WMCustomNativeAdapter -> loaded.forEach { ad ->
                    ad.events = record
                    // Each ad was handed record just above, so its render and interaction
                    // callbacks join the adapter's events in order.
                    ad.render()
                    // Express ads supply their own view. Other native ads get a plain View
                    // registered as their only click view, with the container as the bound parent.
                    if (ad.expressAd) {
                        ad.expressAdView?.let { container.addView(it) }
                    } else {
                        val view = View(activity).also { container.addView(it) }
                        ad.bindViewForInteraction(activity, container, mutableListOf(view), mutableListOf(), null)
                    }
                }
            }
            // Called right after show, so any callbacks that destroy triggers also end up in the
            // returned list.
            adapter.destroyAd()
            return events
        }

        /**
         * Lists collapse to a count, so a callback whose argument is a list of two ads prints as
         * name(2 ads); a callback with no arguments prints its bare name.
         */
        private fun describe(name: String, args: Array<Any?>) =
            if (args.isEmpty()) name else "$name(${args.joinToString { if (it is List<*>) "${it.size} ads" else it.toString() }})"
    }
}
