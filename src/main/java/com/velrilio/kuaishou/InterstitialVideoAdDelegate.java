/*
 * Loads and shows a Kuaishou full-screen video ad as an interstitial, using the shared
 * KsInterstitialAdDelegate flow that keeps the first loaded ad. As the ad's interaction listener
 * it maps play start to the show event, play end to play complete, and a skip to skipped. The base
 * class supplies onAdClicked and onPageDismiss.
 */
package com.velrilio.kuaishou;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手插屏（全屏视频）广告
 */
public class InterstitialVideoAdDelegate extends KsInterstitialAdDelegate<KsFullScreenVideoAd> implements KsLoadManager.FullScreenVideoAdListener, KsFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    public InterstitialVideoAdDelegate(WMCustomInterstitialAdapter adapter) {
        super(adapter);
    }

    @Override
    public void load(KsScene scene) {
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, this);
    }

    @Override
    public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> list) {
        onLoaded(list);
    }

    @Override
    public void showAd(Activity activity, HashMap localExtra, Map serverExtra) {
        // Needs a loaded ad, since ad is null before load and after release. The listener goes on
        // before the show call so that no playback event is missed.
        ad.setFullScreenVideoAdInteractionListener(this);
        ad.showFullScreenVideoAd(activity, new KsVideoPlayConfig.Builder().build());
    }

    @Override
    public void onVideoPlayStart() {
        adapter.callVideoAdShow();
    }

    @Override
    public void onVideoPlayEnd() {
        adapter.callVideoAdPlayComplete();
    }

    @Override
    public void onSkippedVideo() {
        adapter.callVideoAdSkipped();
    }

    @Override
    public int ecpm(KsFullScreenVideoAd ad) {
        return ad.getECPM();
    }

    @Override
    public Map<String, Object> extraInfo(KsFullScreenVideoAd ad) {
        return ad.getMediaExtraInfo();
    }

    @Override
    public AdapterProxy.BiddingCallback bidding(KsFullScreenVideoAd ad) {
        return NativeAdDelegate.bidding(ad::reportAdExposureFailed, ad::setBidEcpm);
    }
}
