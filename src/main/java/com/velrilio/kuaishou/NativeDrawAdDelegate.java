/*
 * Loads Kuaishou draw video ads and wraps each KsDrawAd as a KuaishouDrawNativeAdData built with
 * the context stored by loadAd. The SDK result goes to the base onLoaded, which keeps, wraps and
 * reports the ads. Price, request id and bidding come from each ad's own getters.
 */
package com.velrilio.kuaishou;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsScene;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import kuaishou.adapter.KuaishouDrawNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手 Draw 视频广告
 */
public class NativeDrawAdDelegate extends NativeAdDelegate<KsDrawAd> implements KsLoadManager.DrawAdListener {

    public NativeDrawAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void load(KsScene scene, Map<String, Object> serverExtra) {
        KsAdSDK.getLoadManager().loadDrawAd(scene, this);
    }

    @Override
    public void onDrawAdLoad(List<KsDrawAd> list) {
        onLoaded(list);
    }

    @Override
    public WMCustomNativeAdData wrap(KsDrawAd ad) {
        return new KuaishouDrawNativeAdData(context, ad);
    }

    @Override
    public int ecpm(KsDrawAd ad) {
        return ad.getECPM();
    }

    @Override
    public Map<String, Object> extraInfo(KsDrawAd ad) {
        return ad.getMediaExtraInfo();
    }

    @Override
    public AdapterProxy.BiddingCallback bidding(KsDrawAd ad) {
        // Routes bid loss and win to the ad's own reportAdExposureFailed and setBidEcpm.
        return bidding(ad::reportAdExposureFailed, ad::setBidEcpm);
    }
}
