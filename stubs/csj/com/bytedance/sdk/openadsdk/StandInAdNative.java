// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The loader behind {@link TTAdNative}: fills every request with stand-in ads. */
class StandInAdNative implements TTAdNative {
    private final Context context;

    StandInAdNative(Context context) { this.context = context; }

    private static boolean empty(AdSlot slot) { return slot.codeId == null || slot.codeId.isEmpty(); }

    private List<TTNativeExpressAd> express(AdSlot slot) {
        List<TTNativeExpressAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.adCount; i++) ads.add(new TTNativeExpressAd(context));
        return ads;
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener l) { loadNativeExpressAd(slot, l); }
    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener l) { loadNativeExpressAd(slot, l); }

    /**
     * Unlike the real SDK, which fetches ads over the network and calls back later, every load
     * here calls the listener synchronously inside the call with adCount new ads.
     */
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener l) {
        if (empty(slot)) l.onError(40001, "no code id"); else l.onNativeExpressAdLoad(express(slot));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener l) {
        if (empty(slot)) { l.onError(40001, "no code id"); return; }
        List<TTFeedAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.adCount; i++) ads.add(new TTFeedAd(context));
        l.onFeedAdLoad(ads);
    }

    public void loadDrawFeedAd(AdSlot slot, DrawFeedAdListener l) {
        if (empty(slot)) { l.onError(40001, "no code id"); return; }
        List<TTDrawFeedAd> ads = new ArrayList<>();
        for (int i = 0; i < slot.adCount; i++) ads.add(new TTDrawFeedAd(context));
        l.onDrawFeedAdLoad(ads);
    }

    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener l) {
        if (empty(slot)) { l.onError(40001, "no code id"); return; }
        TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
        l.onFullScreenVideoAdLoad(ad);
        l.onFullScreenVideoCached(ad);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener l) {
        if (empty(slot)) { l.onError(40001, "no code id"); return; }
        TTRewardVideoAd ad = new TTRewardVideoAd();
        l.onRewardVideoAdLoad(ad);
        l.onRewardVideoCached(ad);
    }

    /**
     * The timeout is ignored here.
     */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener l, int timeoutMs) {
        if (empty(slot)) { l.onSplashLoadFail(new CSJAdError(40001, "no code id")); return; }
        CSJSplashAd ad = new CSJSplashAd(context);
        l.onSplashLoadSuccess(ad);
        l.onSplashRenderSuccess(ad);
    }
}
