package com.velrilio.kuaishou;

import android.app.Activity;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import kuaishou.adapter.InterstitialAdDelegate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手插屏（页面）广告
 */
public class InterstitialPageAdDelegate extends InterstitialAdDelegate implements KsLoadManager.InterstitialAdListener, KsInterstitialAd.AdInteractionListener {

    public KsInterstitialAd interstitialAd;

    public InterstitialPageAdDelegate(WMCustomInterstitialAdapter adapter) {
        super(adapter);
    }

    @Override
    public void loadAd(String placementId, Map localExtra, Map serverExtra) {
        KsScene.Builder builder = new KsScene.Builder(NumberUtils.parseLong(placementId));
        if (adapter.getBiddingType() == 0) {
            builder.setBidResponseV2(adapter.getHbResponseStr());
        }
        KsAdSDK.getLoadManager().loadInterstitialAd(builder.build(), this);
    }

    @Override
    public void onError(int code, String message) {
        adapter.callLoadFail(new WMAdapterError(code, message));
    }

    @Override
    public void onInterstitialAdLoad(List<KsInterstitialAd> list) {
        if (list == null || list.isEmpty()) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            adapter.callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        interstitialAd = list.get(0);
        if (adapter.getBiddingType() == 1) {
            adapter.callLoadBiddingSuccess(new BidPrice(String.valueOf(interstitialAd.getECPM())));
        }
        adapter.callLoadSuccess();
    }

    @Override
    public void receiveBidResult(WMBidResult winInfo) {
        KsInterstitialAd ad = interstitialAd;
        if (ad == null) {
            return;
        }
        AdapterProxy.notifyBiddingResult(winInfo, new AdapterProxy.BiddingCallback() {
            @Override
            public void onLoss(int reason, AdExposureFailedReason info) {
                ad.reportAdExposureFailed(reason, info);
            }

            @Override
            public void onWin(long winEcpm, long secondEcpm) {
                ad.setBidEcpm(winEcpm, secondEcpm);
            }
        });
    }

    @Override
    public void showAd(Activity activity, HashMap localExtra, Map serverExtra) {
        interstitialAd.setAdInteractionListener(this);
        interstitialAd.showInterstitialAd(activity, new KsVideoPlayConfig.Builder().build());
    }

    @Override
    public void onAdShow() {
        adapter.callVideoAdShow();
    }

    @Override
    public void onAdClicked() {
        adapter.callVideoAdClick();
    }

    @Override
    public void onPageDismiss() {
        adapter.callVideoAdClosed();
    }

    @Override
    public Object getAdData() {
        return interstitialAd;
    }

    @Override
    public void release() {
        interstitialAd = null;
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null;
    }

    @Override
    public Map getExtras() {
        return interstitialAd == null ? null : AdapterProxy.getRequestId(interstitialAd.getMediaExtraInfo());
    }
}
