/*
 * Loads and shows a Kuaishou interstitial page ad through the shared KsInterstitialAdDelegate
 * flow: the SDK load callback goes to onLoaded, which keeps the first ad. This object is also the
 * ad's interaction listener, and the base class supplies onAdClicked and onPageDismiss.
 */
package com.velrilio.kuaishou;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手插屏（页面）广告
 */
public class InterstitialPageAdDelegate extends KsInterstitialAdDelegate<KsInterstitialAd> implements KsLoadManager.InterstitialAdListener, KsInterstitialAd.AdInteractionListener {

    public InterstitialPageAdDelegate(WMCustomInterstitialAdapter adapter) {
        super(adapter);
    }

    @Override
    public void load(KsScene scene) {
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, this);
    }

    @Override
    public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
        onLoaded(list);
    }

    @Override
    public void showAd(Activity activity, HashMap localExtra, Map serverExtra) {
        // Requires a loaded ad, since ad is null before load and after release. The listener is
        // set before showing so the show callbacks reach this object.
        ad.setAdInteractionListener(this);
        ad.showInterstitialAd(activity, new KsVideoPlayConfig.Builder().build());
    }

    @Override
    public void onAdShow() {
        adapter.callVideoAdShow();
    }

    @Override
    public int ecpm(KsInterstitialAd ad) {
        return ad.getECPM();
    }

    @Override
    public Map<String, Object> extraInfo(KsInterstitialAd ad) {
        return ad.getMediaExtraInfo();
    }

    @Override
    public AdapterProxy.BiddingCallback bidding(KsInterstitialAd ad) {
        return NativeAdDelegate.bidding(ad::reportAdExposureFailed, ad::setBidEcpm);
    }
}
