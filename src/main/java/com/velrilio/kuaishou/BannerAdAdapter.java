/*
 * Wraps a KsAdSDK banner for the mediation framework. loadAd builds a KsScene from the server
 * placement id and options, then asks the SDK load manager to load, with this object as listener.
 * The SDK answers through onBannerAdLoad or onError; on success the ad and its rendered view are
 * stored, a bid price may be reported, and load success is signalled. isReady, getBannerView,
 * getChannelObject and notifyBiddingResult read those stored fields, so they return something
 * useful only between a successful load and destroyAd. Show, click, close and show-error callbacks
 * are forwarded to the framework's banner callbacks.
 */
package com.velrilio.kuaishou;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsBannerAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

/**
 * <p>
 * 快手横幅广告类型包装器
 */
public class BannerAdAdapter extends WMCustomBannerAdapter implements KsLoadManager.BannerAdListener, KsBannerAd.BannerAdInteractionListener {

    /**
     * Application context captured in loadAd and later passed to getView in onBannerAdLoad;
     * cleared by destroyAd.
     */
    public Context appContext;
    public String placementId;
    /**
     * Set together with bannerView in onBannerAdLoad; isReady needs both to be non-null.
     */
    public KsBannerAd bannerAd;
    public View bannerView;

    @Override
    public void destroyAd() {
        // Clearing the fields below makes isReady false and getBannerView and getChannelObject
        // return null afterwards.
        super.destroyAd();
        if (bannerView != null) {
            bannerView = null;
        }
        if (bannerAd != null) {
            bannerAd = null;
        }
        appContext = null;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        return AdapterProxy.createBidToken(context, localExtra, serverExtra);
    }

    @Override
    public Object getChannelObject() {
        return bannerAd;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Before a load succeeds there is no media extra info, so the parent's default is
        // returned.
        if (bannerAd != null) {
            return AdapterProxy.getRequestId(bannerAd.getMediaExtraInfo());
        }
        return super.getMediaExtraOption();
    }

    @Override
    public boolean isReady() {
        return (bannerAd != null && bannerView != null);
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // Only the application context is kept, and onBannerAdLoad later hands it to getView.
            this.appContext = context.getApplicationContext();
            Object objectId = serverExtra.get("placementId");
            // A non-String value leaves the field unchanged, so on a first load it stays null and
            // ends in the empty-id failure below.
            if (objectId instanceof String) {
                placementId = (String) objectId;
            }

            // 去掉代码位末尾的 L/l 后缀
            if (!TextUtils.isEmpty(placementId) && (placementId.endsWith("L") || placementId.endsWith("l"))) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }

            LogFactory.getLogger().i("kuaishou.BannerAdAdapter", () -> loadAdMessage());
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            // Server value "1" selects orientation 2; a missing or different value keeps 1.
            // Because equals is called on an Object, only an equal String matches.
            int playDirection = 1;
            Object direction = serverExtra.get("playDirection");
            if (direction != null && direction.equals("1")) {
                playDirection = 2;
            }
            // Any exception thrown from here through the load call is caught below and reported as
            // a load failure with internal code 142.
            KsScene.Builder builder = new KsScene.Builder(NumberUtils.parseLong(placementId))
                    .screenOrientation(playDirection);

            WMAdConfig wmAdConfig = WindMillAd.sharedAds().getAdConfig();
            // Sensor use is switched off in the scene only when a custom controller exists and
            // forbids it; without a config or controller the builder default stays.
            if (wmAdConfig != null && wmAdConfig.getCustomController() != null) {
                WMCustomController customController = wmAdConfig.getCustomController();
                boolean isCanUseSensor = customController.isCanUseSensor();
                LogFactory.getDebugger().d("kuaishou.BannerAdAdapter", () -> sensorStatusMessage(customController));
                if (!isCanUseSensor) {
                    builder.setSensorType(-1);
                }
            }

            // With bidding type 0 the string from getHbResponseStr is attached to the scene before
            // loading.
            if (getBiddingType() == 0) {
                builder.setBidResponseV2(getHbResponseStr());
            }

            // The result arrives later on this object through onBannerAdLoad or onError.
            KsAdSDK.getLoadManager().loadBannerAd(builder.build(), this);
        } catch (Throwable e) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    private String loadAdMessage() {
        return "loadAd:" + placementId;
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        // Copied to a local so both callbacks act on the ad present now even if destroyAd clears
        // the field later; with no loaded ad the result is ignored.
        KsBannerAd ad = bannerAd;
        if (ad == null) return;
        AdapterProxy.notifyBiddingResult(bidResult, new AdapterProxy.BiddingCallback() {
            @Override
            public void onWin(long adnEcpm, long sdkEcpm) {
                // A win passes both prices to the ad; a loss reports the exposure failure with the
                // price and reason AdapterProxy supplies.
                ad.setBidEcpm(adnEcpm, sdkEcpm);
            }

            @Override
            public void onLoss(int sdkEcpm, AdExposureFailedReason reason) {
                ad.reportAdExposureFailed(sdkEcpm, reason);
            }
        });
    }

    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i("kuaishou.BannerAdAdapter", () -> adClickedMessage());
        callBannerAdClick();
    }

    public static String adClickedMessage() {
        return "onAdClicked";
    }

    @Override
    public void onAdClose() {
        LogFactory.getLogger().i("kuaishou.BannerAdAdapter", () -> adCloseMessage());
        callBannerAdClosed();
    }

    public static String adCloseMessage() {
        return "onAdClose";
    }

    @Override
    public void onAdShow() {
        LogFactory.getLogger().i("kuaishou.BannerAdAdapter", () -> adShowMessage());
        callBannerAdShow();
    }

    private static String adShowMessage() {
        return "onAdShow";
    }

    @Override
    public void onAdShowError(final int code, final String extra) {
        LogFactory.getLogger().i("kuaishou.BannerAdAdapter", () -> adShowErrorMessage(code, extra));
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        // The SDK code and extra text are appended to the message, e.g. code 5 and "x" add ";
        // onAdShowError: 5; x"; no internal code is set.
        error.setMessage(error.getMessage() + String.format("; onAdShowError: %d; %s", code, extra));
        callBannerAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    public static String adShowErrorMessage(int code, String extra) {
        return "onAdShowError: " + code + "; " + extra;
    }

    @Override
    public void onBannerAdLoad(KsBannerAd ksBannerAd) {
        LogFactory.getLogger().i("kuaishou.BannerAdAdapter", () -> bannerLoadMessage(ksBannerAd));
        // A null ad is not stored and fails the load with internal code 143.
        if (ksBannerAd == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }

        // Stored before getView so the ad is kept even if building its view throws.
        this.bannerAd = ksBannerAd;
        try {
            // A getView failure is only logged. Load success is still reported below, but isReady
            // stays false because bannerView is null.
            View view = ksBannerAd.getView(appContext, this, new KsAdVideoPlayConfig.Builder().build());
            this.bannerView = view;
        } catch (Throwable throwable) {
            LogFactory.getLogger().i("kuaishou.BannerAdAdapter", () -> viewErrorMessage(throwable));
        }

        // With bidding type 1 the ad's own eCPM is reported as the bid price before load success,
        // e.g. an eCPM of 300 becomes BidPrice "300".
        if (getBiddingType() == 1) {
            int ecpm = ksBannerAd.getECPM();
            callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
        }
        callLoadSuccess();
    }

    public static String viewErrorMessage(Throwable throwable) {
        return "onBannerAdLoad getView error: " + throwable.getMessage();
    }

    public static String bannerLoadMessage(KsBannerAd ksBannerAd) {
        return "onBannerAdLoad: " + ksBannerAd;
    }

    @Override
    public void onError(final int code, final String s) {
        LogFactory.getLogger().i("kuaishou.BannerAdAdapter", () -> errorMessage(code, s));
        // The SDK code and message are passed through unchanged, with no internal code added.
        callLoadFail(new WMAdapterError(code, s));
    }

    private static String errorMessage(int code, String string) {
        return "onError: " + code + ":" + string;
    }

    private static String sensorStatusMessage(WMCustomController customController) {
        return "setSensorStatus: " + customController.isCanUseSensor();
    }
}
