/*
 * Connects a third-party splash SDK to the framework's custom splash adapter. loadAd calls
 * fetchAdOnly so the ad loads without appearing, and onADLoaded records its expiry time and sets
 * adLoaded. showAd later puts the ad into a container only if isReady holds. SDK callbacks map to
 * call* notifications, and onNoAD uses adLoaded to choose between a show error and a load failure.
 */
package com.velrilio.gdt;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

/**
 * GDT splash ad adapter.
 */
public class SplashAdAdapter extends WMCustomSplashAdapter implements SplashADListener {

    public SplashAD splashAd;
    public boolean adLoaded;
    /**
     * Expiry value from onADLoaded, compared with SystemClock.elapsedRealtime in isReady; for
     * example, expire 1810000 keeps the ad ready until elapsed real time reaches 1810000 ms. It is
     * 0 after a load starts.
     */
    public long expireTime;

    public String placementId;

    /**
     * Becomes true only for the string "1" and is never cleared by loadAd.
     */
    public boolean showDownloadDialog;

    /**
     * Message builders passed to the logger as method references.
     */
    public static String logTick() {
        return "onADTick";
    }
    public static String logPresent() {
        return "onADPresent";
    }
    public static String logLoaded() {
        return "onADExposure";
    }
    public static String logClick() {
        return "onADClicked";
    }
    public static String logDismiss() {
        return "onADDismissed";
    }
    public static String logNoAd(AdError err) {
        return "onNoAD: " + (err == null ? "null" : err);
    }
    public static String logExposure() {
        return "onADExposure";
    }
    private String describeLoad() {
        return "loadAd: " + placementId;
    }
    private String describeShow() {
        return "showAd: " + placementId;
    }
    private static String describeBidding(WMBidResult result) {
        return "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm;
    }

    /**
     * Log tag for every message from this adapter.
     */
    private static final String ML_TAG = "gdt.AdapterProxy";

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Before a load or after destroyAd the superclass extras are used; otherwise they come
        // from the ad's getExtraInfo.
        if (splashAd != null) {
            return AdapterProxy.getRequestId(splashAd.getExtraInfo());
        }
        return super.getMediaExtraOption();
    }

    /**
     * @param activity Context
     * @return Bidding information
     */
    @Override
    public Map<String, String> getBiddingToken(Context activity, Map<String, Object> customParams, Map<String, Object> sdkParams) {
        return AdapterProxy.buildBuyerInfo(activity, customParams, sdkParams);
    }

    /**
     * Channel ad object.
     *
     * @return Object
     */
    @Override
    public Object getChannelObject() {
        return splashAd;
    }

    /**
     * Ad ready?
     *
     * @return boolean
     */
    @Override
    public boolean isReady() {
        // All five checks must pass. expireTime > 0 rules out a load still pending, and the clock
        // comparison rejects an ad past its expiry.
        return expireTime > 0 && SystemClock.elapsedRealtime() < expireTime && adLoaded && splashAd != null && splashAd.isValid();
    }

    @Override
    public void loadAd(Context context, Map<String, Object> customParams, Map<String, Object> sdkParams) {
        try {
            // A null sdkParams or a non-String value throws here and is reported below with code
            // 142.
            placementId = (String) sdkParams.get("placementId");
            adLoaded = false;
            LogFactory.getLogger().i(ML_TAG, this::describeLoad);

            // A null or empty placement gives internal code 141 and returns without building an ad
            // object.
            if (TextUtils.isEmpty(placementId)) {
                // Internal code: 141 (parameter exception)
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(),
                        tbError.getExtraErrorCode(),
                        tbError.getMessage()));
                return;
            }
            Object show = sdkParams.get("showDownloadDialog");
            if (show != null && show.equals("1")) {
                showDownloadDialog = true;
            }
            // Bidding type 0 passes the framework's getHbResponseStr to the constructor; other
            // types do not.
            if (getBiddingType() == 0) {
                splashAd = new SplashAD(context, placementId, this, 0, getHbResponseStr());
            } else {
                splashAd = new SplashAD(context, placementId, this, 0);
            }

            LoadAdParams params = GdtUtil.getLoadAdParams(this.getClass(), sdkParams);
            if (params != null) {
                splashAd.setLoadAdParams(params);
            }

            // Only fetches; the ad appears only when showAd hands the SDK a container.
            splashAd.fetchAdOnly(); // Does not show, only load
            // Cleared so isReady stays false until onADLoaded supplies a new expiry.
            expireTime = 0;
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            // Internal code: 142 (runtime exception)
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            // Any throwable during setup becomes a load failure with internal code 142 and the
            // exception message.
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        // After the superclass cleanup the listener is removed and the reference dropped, which
        // makes isReady false.
        super.destroyAd();
        if (splashAd != null) {
            splashAd.setDownloadConfirmListener(null);
            splashAd = null;
        }
        adLoaded = false;
    }

    /**
     * Bidding result notification
     */
    @Override
    public void notifyBiddingResult(WMBidResult winInfo) {
        LogFactory.getLogger().i(ML_TAG, () -> describeBidding(winInfo));
        // Forwards the current ad object, which may be null, with this adapter.
        AdapterProxy.notifyBidResult(winInfo, splashAd, this);
    }

    /**
     * Display the ad.
     *
     * @param container Container
     */
    @Override
    public void showAd(ViewGroup container, Map<String, Object> customParams) {
        try {
            LogFactory.getLogger().i(ML_TAG, this::describeShow);

            // A missing, unloaded or expired ad is reported as ERROR_ADN_NOT_READY.
            if (!isReady()) {
                TBError showFailError = TBError.ERROR_ADN_NOT_READY;
                callSplashAdShowError(new WMAdapterError(showFailError.getErrorCode(), showFailError.getMessage()));
                return;
            }
            // The container is emptied first so it holds only the splash.
            container.removeAllViews();
            int biddingType = getBiddingType();
            // The price comes from customParams here; a null map or bad value throws inside the
            // inner try, and the show still goes on.
            if (biddingType == 0 || biddingType == 1) {
                try {
                    Object ecpmObj = customParams.get("eCpm");
                    if (ecpmObj != null) {
                        splashAd.setBidECPM(NumberUtils.parseInt(ecpmObj));
                    }
                } catch (Exception e) {
                    if (LogFactory.getLogger().isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            splashAd.showAd(container);
        } catch (Exception e) {
            // Internal code: 163 (runtime exception)
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            // A failure while showing becomes ERROR_ADN_SHOW with internal code 163, also used as
            // the string extra code.
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    @Override
    public void onADExposure() {
        LogFactory.getLogger().i(ML_TAG, SplashAdAdapter::logExposure);
        // Exposure is what reports the splash as shown to the framework.
        callSplashAdShow();
    }

    @Override
    public void onADLoaded(long expire) {
        LogFactory.getLogger().i(ML_TAG, SplashAdAdapter::logLoaded);
        // Expiry is stored before the flags and notifications so isReady can pass once load
        // success is reported.
        expireTime = expire;
        adLoaded = true;
        if (splashAd != null && showDownloadDialog) {
            splashAd.setDownloadConfirmListener(AdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
        }
        // For bidding type 1 the price is reported as a string before load success, e.g. 300 gives
        // BidPrice("300").
        if (splashAd != null && getBiddingType() == 1) {
            int ecpm = splashAd.getECPM();
            callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
        }
        callLoadSuccess();
    }

    @Override
    public void onADPresent() {
        // Only logs; the show is reported from onADExposure.
        LogFactory.getLogger().i(ML_TAG, SplashAdAdapter::logPresent);
    }

    @Override
    public void onADClicked() {
        LogFactory.getLogger().i(ML_TAG, SplashAdAdapter::logClick);
        callSplashAdClick();
    }

    @Override
    public void onADTick(long l) {
        // Only logs each tick; its value is not used.
        LogFactory.getLogger().i(ML_TAG, SplashAdAdapter::logTick);
    }

    @Override
    public void onADDismissed() {
        LogFactory.getLogger().i(ML_TAG, SplashAdAdapter::logDismiss);
        // Each dismissal reports a close, with no guard against repeats.
        callSplashAdClosed();
    }

    @Override
    public void onNoAD(AdError adError) {
        // After a successful load this is a show error, otherwise a load failure
        LogFactory.getLogger().i(ML_TAG, () -> logNoAd(adError));
        // Before a load the SDK message is kept whole and also fed to
        // AdapterProxy.extractErrorCode for the extra code. After a load, code 7 with message "x"
        // appends "; onNoAD: 7; x".
        if (adLoaded) {
            // Show failure
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setMessage(tbError.getMessage()
                    + (adError == null ?
                    "; onNoAD" : String.format("; onNoAD: %d; %s", adError.getErrorCode(), adError.getErrorMsg())));
            callSplashAdShowError(new WMAdapterError(tbError.getErrorCode(),
                    adError == null ? "" : AdapterProxy.extractErrorCode(adError.getErrorMsg()),
                    tbError.getMessage()));
        } else {
            // Load failure
            callLoadFail(
                    new WMAdapterError(adError.getErrorCode(),
                            AdapterProxy.extractErrorCode(adError.getErrorMsg()),
                            adError.getErrorMsg()));
        }
    }
}
