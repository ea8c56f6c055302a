package com.velrilio.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import kuaishou.adapter.KuaishouUnifiedNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手自渲染信息流广告
 */
public class NativeFeedAdDelegate extends NativeAdDelegate implements KsLoadManager.NativeAdListener {

    public final List<KsNativeAd> ads = new ArrayList<>();
    public Context context;
    public boolean videoSoundEnabled;

    public NativeFeedAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void loadAd(KsScene.Builder builder, Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        this.context = context;
        // 配置 0 时视频有声
        videoSoundEnabled = "0".equals(serverExtra.get("autoPlayMuted"));
        KsAdSDK.getLoadManager().loadNativeAd(builder.build(), this);
    }

    @Override
    public void onNativeAdLoad(List<KsNativeAd> list) {
        ads.clear();
        adDataList.clear();
        if (list != null) {
            for (KsNativeAd ad : list) {
                ads.add(ad);
                adDataList.add(new KuaishouUnifiedNativeAdData(context, ad, false, videoSoundEnabled));
            }
        }
        reportLoaded(ads.isEmpty() ? 0 : ads.get(0).getECPM());
    }

    @Override
    public Map<String, Object> firstAdExtra() {
        return ads.isEmpty() ? null : ads.get(0).getMediaExtraInfo();
    }

    @Override
    public AdapterProxy.BiddingCallback firstAdBidding() {
        if (ads.isEmpty()) {
            return null;
        }
        KsNativeAd ad = ads.get(0);
        return new AdapterProxy.BiddingCallback() {
            @Override
            public void onLoss(int reason, AdExposureFailedReason info) {
                ad.reportAdExposureFailed(reason, info);
            }

            @Override
            public void onWin(long winEcpm, long secondEcpm) {
                ad.setBidEcpm(winEcpm, secondEcpm);
            }
        };
    }

    @Override
    public void destroy() {
        super.destroy();
        ads.clear();
        context = null;
    }
}
