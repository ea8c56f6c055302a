/*
 * Adapts the KsAdSDK splash screen ad to the WindMill custom splash adapter. loadAd clears ready,
 * cleans the placement id and builds a KsScene with an optional bid response and sensor
 * restriction. It then requests a splash ad with this object as listener, and onSplashScreenAdLoad
 * stores the ad and sets ready. showAd requires that state: it reports a server-bid eCpm, places
 * the SDK view full size in the given container and clears ready, so a second showAd without a new
 * load reports not ready. Show, click, skip and end events go to the matching call* methods, and
 * failures become WMAdapterError reports.
 */
package com.velrilio.kuaishou;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter implements KsLoadManager.SplashScreenAdListener, KsSplashScreenAd.SplashScreenAdInteractionListener {

    /**
     * Set by onSplashScreenAdLoad and cleared by destroyAd; showAd, bidding notification and
     * getChannelObject read it.
     */
    public KsSplashScreenAd splashAd;
    /**
     * True only between a load callback and the next showAd or loadAd; isReady needs both this
     * flag and an ad.
     */
    public boolean ready;
    public String placementId;//广告位id

    @Override
    public boolean isReady() {
        if (splashAd != null && ready) {
            return true;
        }
        return false;
    }


    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            // Clearing ready first means an ad from an earlier load cannot be shown while the new
            // request is pending.
            ready = false;
            // The value is cast directly; a non-String value throws and is reported by the catch
            // with internal code 142.
            placementId = (String) serverExtras.get("placementId");
            //去掉代码位末尾的 L/l
            if (placementId.endsWith("L") || placementId.endsWith("l")) {
                // Removes a single trailing L or l, for example "987L" becomes "987".
                placementId = placementId.substring(0, placementId.length() - 1);
            }
            //打印日志
            LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> loadAdLogMessage());
            //相关参数判断，请使用正式参数。
            if (TextUtils.isEmpty(placementId)) {
                // An empty id fails the load with internal code 141 before any SDK call.
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": " + "\u4f20\u5165\u7684\u6e20\u9053\u4ee3\u7801\u4f4d\u7b49\u53c2\u6570\u4e3a\u7a7a");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            KsScene.Builder builder = new KsScene.Builder(NumberUtils.parseLong(placementId));
            //服务端竞价时传入竞价响应
            if (getBiddingType() == 0) {
                // With bidding type 0 the stored bid response string is attached to the scene.
                builder.setBidResponseV2(getHbResponseStr());
            }
            WMAdConfig wmAdConfig = WindMillAd.sharedAds().getAdConfig();
            // Sensors are only disabled when a custom controller exists and forbids their use.
            if (wmAdConfig != null && wmAdConfig.getCustomController() != null) {
                WMCustomController controller = wmAdConfig.getCustomController();
                boolean setSensorStatus = controller.isCanUseSensor();//true代表可以采集
                LogFactory.getDebugger().d("kuaishou.SplashAdAdapter", () -> describeSensorStatus(controller));
                //不可采集时禁用传感器
                if (!setSensorStatus)
                    builder.setSensorType(-1);
            }
            // The outcome arrives in onError or onSplashScreenAdLoad.
            KsAdSDK.getLoadManager().loadSplashScreenAd(builder.build(), this);
        } catch (Exception e) {
            // Any Exception while building or requesting becomes a load failure with internal code
            // 142 and the exception message appended.
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": " + "\u8c03\u7528\u4e09\u65b9 load \u65b9\u6cd5\u5f02\u5e38\u5d29\u6e83: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void showAd(final ViewGroup container, Map<String, Object> localMediaExtra) {
        try {
            LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> showAdLogMessage());

            if (isReady()) {
                try {
                    // With bidding type 0 the eCpm from localMediaExtra is set as the winning
                    // price with 0 as the second value; a failure here is only printed in debug
                    // mode and display continues.
                    if (getBiddingType() == 0) {
                        Object object = localMediaExtra.get("eCpm");
                        if (object != null) {
                            splashAd.setBidEcpm(NumberUtils.parseLong(object), 0);
                        }
                    }
                } catch (Exception e) {
                    if (LogFactory.getLogger().isDebug()) {
                        e.printStackTrace();
                    }
                }
                // The SDK view is created with this adapter as interaction listener, then replaces
                // whatever the container held and is sized to fill it.
                View view = splashAd.getView(container.getContext(), this);
                container.removeAllViews();
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(view);
            } else {
                // Without a ready ad a show error is reported and no view is added.
                TBError error = TBError.ERROR_ADN_NOT_READY;
                callSplashAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
            // ready is cleared after either branch, so each load supports one display through this
            // method.
            ready = false;
        } catch (Exception e) {
            // Exceptions during show are reported with internal code 163, also sent as the extra
            // error code string.
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; " + "\u6e20\u9053\u5c55\u793a\u5d29\u6e83\u5f02\u5e38");
            error.setInternalMsg(e.getMessage());
            callSplashAdShowError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    /**
     * 获取渠道竞价token
     *
     * @param context
     * @param localExtra          本地扩展参数
     * @param serverExtra         服务端广告位扩展参数
     */
    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        return AdapterProxy.createBidToken(context, localExtra, serverExtra);
    }

    @Override
    public Object getChannelObject() {
        return splashAd;
    }


    private String loadAdLogMessage() {
        return ("loadAd:" + placementId);
    }

    private String showAdLogMessage() {
        return ("showAd:" + placementId);
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (splashAd != null) {
            // When an ad exists, the request id comes from its media extra info; otherwise the
            // base-class options are returned.
            return AdapterProxy.getRequestId(splashAd.getMediaExtraInfo());
        }
        return super.getMediaExtraOption();
    }

    @Override
    public void destroyAd() {
        // The ad reference is dropped after the base cleanup; ready is left as it is, but isReady
        // still returns false without an ad.
        super.destroyAd();
        if (splashAd != null) {
            splashAd = null;
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        // Captures the current ad so both callbacks act on the same object; nothing is reported
        // when no ad has loaded.
        KsSplashScreenAd ad = splashAd;
        if (ad == null) {
            return;
        }
        AdapterProxy.notifyBiddingResult(bidResult, new AdapterProxy.BiddingCallback() {
            @Override
            public void onLoss(int loseReason, AdExposureFailedReason reason) {
                ad.reportAdExposureFailed(loseReason, reason);
            }

            @Override
            public void onWin(long winPrice, long hightPrice) {
                ad.setBidEcpm(winPrice, hightPrice);
            }
        });
    }

    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> errorMessage(code, message));
        callLoadFail(new WMAdapterError(code, message));
    }

    @Override
    public void onRequestResult(int adNumber) {
        // Only logged; the ad itself arrives in onSplashScreenAdLoad.
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> requestResultMessage(adNumber));
    }

    @Override
    public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> splashLoadMessage(ad));
        // The ad is stored and ready is set even if the ad is null, in which case isReady still
        // returns false.
        splashAd = ad;
        ready = true;

        // With bidding type 1 the bid price is reported before load success; for example an eCPM
        // of 120 is sent as "120".
        if (ad != null && getBiddingType() == 1) {
            int price = ad.getECPM();
            callLoadBiddingSuccess(new BidPrice(String.valueOf(price)));
        }
        callLoadSuccess();

    }

    @Override
    public void onAdShowError(int code, String extra) {
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> adShowErrorMessage(code, extra));

        // The SDK code and text are appended; for example code 2 with extra "x" adds ";
        // onAdShowError: 2; x".
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        error.setMessage(error.getMessage() + String.format("; onAdShowError: %d; %s", code, extra));
        callSplashAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onDownloadTipsDialogShow() {
        // The download tips dialog callbacks are only logged and do not reach the base class.
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> downloadTipsShowMessage());
    }

    @Override
    public void onAdShowStart() {
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> adShowStartMessage());
        // The start of display is what counts as the splash being shown.
        callSplashAdShow();
    }

    @Override
    public void onSkippedAd() {
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> skippedAdMessage());
        callSplashAdSkipped();
    }

    @Override
    public void onDownloadTipsDialogDismiss() {
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> downloadTipsDismissMessage());
    }

    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> adClickedMessage());
        callSplashAdClick();
    }

    @Override
    public void onDownloadTipsDialogCancel() {
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> downloadTipsCancelMessage());
    }

    @Override
    public void onAdShowEnd() {
        LogFactory.getLogger().i("kuaishou.SplashAdAdapter", () -> adShowEndMessage());
        // The end of display is reported as the splash closing.
        callSplashAdClosed();
    }


    /**
     * Static message builders for the logger lambdas; each only formats its arguments.
     */
    public static String downloadTipsCancelMessage() {
        return "onDownloadTipsDialogCancel";
    }

    private static String adClickedMessage() {
        return "onAdClicked";
    }

    public static String downloadTipsDismissMessage() {
        return "onDownloadTipsDialogDismiss";
    }

    public static String skippedAdMessage() {
        return "onSkippedAd";
    }

    public static String adShowStartMessage() {
        return "onAdShowStart";
    }

    public static String downloadTipsShowMessage() {
        return "onDownloadTipsDialogShow";
    }

    public static String adShowErrorMessage(int code, String extra) {
        return "onAdShowError: " + code + "; " + extra;
    }

    public static String splashLoadMessage(KsSplashScreenAd ad) {
        return "onSplashScreenAdLoad: " + ad;
    }

    public static String requestResultMessage(int adNumber) {
        return "onRequestResult: " + adNumber;
    }

    private static String errorMessage(int code, String message) {
        return "onError: " + code + ":" + message;
    }

    public static String adShowEndMessage() {
        return "onAdShowEnd";
    }

    private static String describeSensorStatus(WMCustomController controller) {
        return "setSensorStatus: " + controller.isCanUseSensor();
    }
}
