/*
 * Loads Kuaishou self-render feed ads and wraps each KsNativeAd as a KuaishouUnifiedNativeAdData.
 * load reads the sound setting from the server extras before starting the SDK load, so every
 * wrapper built in the callback gets the same flag.
 */
package com.velrilio.kuaishou;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import kuaishou.adapter.KuaishouUnifiedNativeAdData;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手自渲染信息流广告
 */
public class NativeFeedAdDelegate extends NativeAdDelegate<KsNativeAd> implements KsLoadManager.NativeAdListener {

    public boolean videoSoundEnabled;

    public NativeFeedAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        super(adapter, listener);
    }

    /**
     * Any value other than "0", or a missing key, leaves the sound flag false. serverExtra must be
     * non-null here.
     */
    @Override
    public void load(KsScene scene, Map<String, Object> serverExtra) {
        // 配置 0 时视频有声
        videoSoundEnabled = "0".equals(serverExtra.get("autoPlayMuted"));
        KsAdSDK.getLoadManager().loadNativeAd(scene, this);
    }

    @Override
    public void onNativeAdLoad(List<KsNativeAd> list) {
        onLoaded(list);
    }

    @Override
    public WMCustomNativeAdData wrap(KsNativeAd ad) {
        // Uses the context stored by loadAd and the sound flag set in load.
        return new KuaishouUnifiedNativeAdData(context, ad, false, videoSoundEnabled);
    }

    @Override
    public int ecpm(KsNativeAd ad) {
        return ad.getECPM();
    }

    @Override
    public Map<String, Object> extraInfo(KsNativeAd ad) {
        return ad.getMediaExtraInfo();
    }

    @Override
    public AdapterProxy.BiddingCallback bidding(KsNativeAd ad) {
        return bidding(ad::reportAdExposureFailed, ad::setBidEcpm);
    }
}
