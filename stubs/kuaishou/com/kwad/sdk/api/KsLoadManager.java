// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.List;

/** Loads ads; each listener gets its ads at once. */
public class KsLoadManager {
    private static final int NO_POS = 40003;

    public String getBidRequestTokenV2(KsScene scene) { return "ks-token-" + scene.posId; }

    /**
     * Every load in this stub answers before the call returns and fails only when posId is zero or
     * less, with code 40003; the real SDK answers after a network request and can fail for other
     * reasons.
     */
    public void loadBannerAd(KsScene scene, BannerAdListener l) {
        if (scene.posId <= 0) l.onError(NO_POS, "no position"); else l.onBannerAdLoad(new KsBannerAd());
    }

    public void loadSplashScreenAd(KsScene scene, SplashScreenAdListener l) {
        if (scene.posId <= 0) { l.onError(NO_POS, "no position"); return; }
        l.onRequestResult(1);
        l.onSplashScreenAdLoad(new KsSplashScreenAd());
    }

    public void loadRewardVideoAd(KsScene scene, RewardVideoAdListener l) {
        if (scene.posId <= 0) { l.onError(NO_POS, "no position"); return; }
        List<KsRewardVideoAd> ads = new ArrayList<>();
        ads.add(new KsRewardVideoAd());
        l.onRewardVideoResult(ads);
        l.onRewardVideoAdLoad(ads);
    }

    public void loadInterstitialAd(KsScene scene, InterstitialAdListener l) {
        if (scene.posId <= 0) { l.onError(NO_POS, "no position"); return; }
        List<KsInterstitialAd> ads = new ArrayList<>();
        ads.add(new KsInterstitialAd());
        l.onInterstitialAdLoad(ads);
    }

    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener l) {
        if (scene.posId <= 0) { l.onError(NO_POS, "no position"); return; }
        List<KsFullScreenVideoAd> ads = new ArrayList<>();
        ads.add(new KsFullScreenVideoAd());
        l.onFullScreenVideoAdLoad(ads);
    }

    public void loadNativeAd(KsScene scene, NativeAdListener l) {
        if (scene.posId <= 0) { l.onError(NO_POS, "no position"); return; }
        List<KsNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < scene.adNum; i++) ads.add(new KsNativeAd());
        l.onNativeAdLoad(ads);
    }

    public void loadConfigFeedAd(KsScene scene, FeedAdListener l) {
        if (scene.posId <= 0) { l.onError(NO_POS, "no position"); return; }
        List<KsFeedAd> ads = new ArrayList<>();
        for (int i = 0; i < scene.adNum; i++) ads.add(new KsFeedAd());
        l.onFeedAdLoad(ads);
    }

    public void loadDrawAd(KsScene scene, DrawAdListener l) {
        if (scene.posId <= 0) { l.onError(NO_POS, "no position"); return; }
        List<KsDrawAd> ads = new ArrayList<>();
        for (int i = 0; i < scene.adNum; i++) ads.add(new KsDrawAd());
        l.onDrawAdLoad(ads);
    }

    public interface BannerAdListener {
        void onError(int code, String message);
        void onBannerAdLoad(KsBannerAd ad);
    }

    public interface SplashScreenAdListener {
        void onError(int code, String message);
        void onRequestResult(int count);
        void onSplashScreenAdLoad(KsSplashScreenAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);
        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
        void onRewardVideoResult(List<KsRewardVideoAd> ads);
    }

    public interface InterstitialAdListener {
        void onError(int code, String message);
        void onInterstitialAdLoad(List<KsInterstitialAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);
        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public interface NativeAdListener {
        void onError(int code, String message);
        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);
        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface DrawAdListener {
        void onError(int code, String message);
        void onDrawAdLoad(List<KsDrawAd> ads);
    }
}
