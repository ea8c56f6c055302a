package com.velrilio.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import kuaishou.adapter.KuaishouDrawNativeAdData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手 Draw 视频广告
 */
public class NativeDrawAdDelegate extends NativeAdDelegate implements KsLoadManager.DrawAdListener {

    public final List<KsDrawAd> ads = new ArrayList<>();
    public Context context;

    public NativeDrawAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void loadAd(KsScene.Builder builder, Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        this.context = context;
        KsAdSDK.getLoadManager().loadDrawAd(builder.build(), this);
    }

    @Override
    public void onDrawAdLoad(List<KsDrawAd> list) {
        ads.clear();
        adDataList.clear();
        if (list != null) {
            for (KsDrawAd ad : list) {
                ads.add(ad);
                adDataList.add(new KuaishouDrawNativeAdData(context, ad));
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
        KsDrawAd ad = ads.get(0);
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
