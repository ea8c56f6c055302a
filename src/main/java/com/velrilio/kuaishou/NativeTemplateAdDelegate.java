/*
 * Loads Kuaishou template feed ads through loadConfigFeedAd and wraps each KsFeedAd as a
 * KuaishouFeedNativeAdData with the context stored by loadAd. The base onLoaded keeps, wraps and
 * reports the results. Price, request id and bid outcomes go through the ad's own getters and
 * reporting calls.
 */
package com.velrilio.kuaishou;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsScene;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import kuaishou.adapter.KuaishouFeedNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手模板信息流广告
 */
public class NativeTemplateAdDelegate extends NativeAdDelegate<KsFeedAd> implements KsLoadManager.FeedAdListener {

    public NativeTemplateAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void load(KsScene scene, Map<String, Object> serverExtra) {
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, this);
    }

    @Override
    public void onFeedAdLoad(List<KsFeedAd> list) {
        onLoaded(list);
    }

    @Override
    public WMCustomNativeAdData wrap(KsFeedAd ad) {
        return new KuaishouFeedNativeAdData(context, ad);
    }

    @Override
    public int ecpm(KsFeedAd ad) {
        return ad.getECPM();
    }

    @Override
    public Map<String, Object> extraInfo(KsFeedAd ad) {
        return ad.getMediaExtraInfo();
    }

    @Override
    public AdapterProxy.BiddingCallback bidding(KsFeedAd ad) {
        // Loss goes to reportAdExposureFailed and win to setBidEcpm on this ad.
        return bidding(ad::reportAdExposureFailed, ad::setBidEcpm);
    }
}
