/*
 * Adapts the ad SDK's splash ad to the WMCustomSplashAdapter contract. loadAd checks the placement
 * id, sizes the view and starts a timed load with this object as the listener. The SDK then calls
 * onSplashLoadSuccess and onSplashRenderSuccess, or a failure callback, and these report through
 * callLoadSuccess, callLoadBiddingSuccess and callLoadFail. The rendered ad is kept in splashAd,
 * which drives isReady, showAd and the win or loss notices, and destroyAd releases it. The
 * biddingSucceeded flag is reset on each load and keeps the bid price from being reported more
 * than once across the two success callbacks.
 */
package com.velrilio.csj;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ads.csj.BiddingResultListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTClientBidding;
import com.czhj.sdk.logger.SigmobLog;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class SplashAdAdapter extends WMCustomSplashAdapter implements TTAdNative.CSJSplashAdListener, CSJSplashAd.SplashAdListener {

    /**
     * Set once a bid price has been reported for the current load and reset at the start of
     * loadAd. It is volatile so a write from one thread is seen by callbacks running on another.
     */
    public volatile boolean biddingSucceeded = false;

    public String placementId;
    /**
     * Set only by onSplashRenderSuccess and cleared by destroyAd; a non-null value is what makes
     * the ad showable.
     */
    public CSJSplashAd splashAd;

    @Override
    public void destroyAd() {
        super.destroyAd();
        LogFactory.getLogger().i("csj.SplashAdAdapter", SplashAdAdapter::getDestroyLogMessage);
        // Listeners are detached and the view is removed from its parent first, so no callbacks or
        // on-screen view outlive the adapter. Failures there are swallowed so the mediation
        // destroy below still runs.
        if (splashAd != null) {
            try {
                splashAd.setSplashAdListener(null);
                splashAd.setDownloadListener(null);
                View splashView = splashAd.getSplashView();
                if (splashView != null) {
                    ViewGroup parent = (ViewGroup) splashView.getParent();
                    if (parent != null) {
                        parent.removeView(splashView);
                    }
                }
            } catch (Throwable e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }
            try {
                splashAd.getMediationManager().destroy();
            } catch (Throwable e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            } finally {
                // Cleared in finally, so isReady returns false even if destroy throws.
                splashAd = null;
            }
        }
    }

    @Override
    public Map<String, String> getBiddingToken(final Context context, final Map<String, Object> adInfo, final Map<String, Object> extra) {
        return AdapterProxy.getBiddingToken2(context, adInfo, extra);
    }

    @Override
    public Object getChannelObject() {
        return splashAd;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (splashAd != null) {
            // The request id is extracted by AdapterProxy from the loaded ad's media extra info.
            return AdapterProxy.getRequestId(splashAd.getMediaExtraInfo());
        }
        return super.getMediaExtraOption();
    }

    @Override
    public boolean isReady() {
        return splashAd != null;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> adInfo, Map<String, Object> extra) {
        try {
            biddingSucceeded = false;
            // extra must be non-null; a null map throws, and the outer catch reports it as
            // internal code 142.
            placementId = (String) extra.get("placementId");
            LogFactory.getLogger().i("csj.SplashAdAdapter", this::getLoadLogMessage);
            // A missing or empty placement id fails at once with internal code 141, before any SDK
            // call.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(context);
            int[] screenSize = UIUtils.getScreenSize(context);
            int screenWidth = screenSize[0]; //屏幕宽（px）
            int screenHeight = screenSize[1]; //屏幕高（px）
            // The default size is the full screen, converted from pixels by px2dip.
            float expressViewWidth = UIUtils.px2dip(context, screenWidth);
            float expressViewHeight = UIUtils.px2dip(context, screenHeight);
            int loadTimeoutMs;
            // Unlike the express native loader, this code treats the overrides as pixels and
            // converts them to dp. They must be Integer objects. Any exception in this block,
            // including one from a non-Integer value, sets a 5000 ms timeout and keeps any size
            // already assigned.
            try {
                Object widthObj = adInfo.get("ad_key_width");
                if (widthObj != null && (Integer) widthObj != 0) {
                    int width = NumberUtils.parseInt(String.valueOf(widthObj));    //获取传入宽
                    expressViewWidth = UIUtils.px2dip(context, width);
                }
                Object heightObj = adInfo.get("ad_key_height");
                if (heightObj != null && (Integer) heightObj != 0) {
                    int height = NumberUtils.parseInt(String.valueOf(heightObj));    //获取传入高
                    expressViewHeight = UIUtils.px2dip(context, height);
                }
                loadTimeoutMs = getLoadTimeout(); //加载超时的时间 单位毫秒
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
                loadTimeoutMs = 5000;
            }
            int finalLoadTimeoutMs = loadTimeoutMs;
            LogFactory.getLogger().i("csj.SplashAdAdapter", () -> getLoadTimeoutLogMessage(finalLoadTimeoutMs));

            //创建广告请求参数AdSlot
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(placementId) //广告位id
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .setSupportDeepLink(true);
            // When getBiddingType() returns 0, the string from getHbResponseStr is attached to the
            // slot; other types send no bid payload.
            if (getBiddingType() == 0) {
                builder.withBid(getHbResponseStr());
            }
            AdSlot adSlot = builder.build();
            // Results arrive later, in the CSJSplashAdListener callbacks on this object.
            adNative.loadSplashAd(adSlot, this, loadTimeoutMs);
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(final WMBidResult result) {
        try {
            LogFactory.getLogger().i("csj.SplashAdAdapter", () -> getBiddingResultLogMessage(result));
            // AdapterProxy decides from the result whether loss or win is called. The splash ad is
            // read when the callback runs, so a destroyed or never-rendered ad gets no notice.
            AdapterProxy.notifyBiddingResult(result, new BiddingResultListener() {
                @Override
                public void loss(Double win_price, String loss_reason, String channel) {
                    TTClientBidding ad = getSplashAd(SplashAdAdapter.this);
                    if (ad == null) {
                        return;
                    }
                    ad.loss(win_price, loss_reason, channel);
                }

                @Override
                public void win(Double second_price) {
                    TTClientBidding ad = getSplashAd(SplashAdAdapter.this);
                    if (ad == null) {
                        return;
                    }
                    ad.win(second_price);
                }
            });
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
        LogFactory.getLogger().i("csj.SplashAdAdapter", SplashAdAdapter::getClickLogMessage);
        callSplashAdClick();
    }

    /**
     * The close type argument is not used; every close is reported the same way.
     */
    @Override
    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
        LogFactory.getLogger().i("csj.SplashAdAdapter", SplashAdAdapter::getCloseLogMessage);
        callSplashAdClosed();
    }

    @Override
    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
        LogFactory.getLogger().i("csj.SplashAdAdapter", SplashAdAdapter::getShowLogMessage);
        callSplashAdShow();
    }

    @Override
    public void onSplashLoadFail(CSJAdError csjAdError) {
        LogFactory.getLogger().i("csj.SplashAdAdapter", () -> getLoadFailLogMessage(csjAdError));
        // Load and render failures are reported alike, with the extra code parsed from the SDK
        // message.
        callLoadFail(new WMAdapterError(csjAdError.getCode(), AdapterProxy.parseLoseReasonCode(csjAdError.getMsg()), csjAdError.getMsg()));
    }

    @Override
    public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
        LogFactory.getLogger().i("csj.SplashAdAdapter", SplashAdAdapter::getLoadSuccessLogMessage);
        // When getBiddingType() returns 1, a price is reported here only if the loaded ad already
        // carries one; otherwise reporting waits for render success. The ad is not stored here and
        // callLoadSuccess is not called.
        if (biddingSucceeded) {
            return;
        }
        if (getBiddingType() == 1) {
            String price = getPrice(csjSplashAd, null);
            SigmobLog.i(getClass().getSimpleName() + " onSplashLoadSuccess eCpm = " + price);
            if (!TextUtils.isEmpty(price)) {
                biddingSucceeded = true;
                callLoadBiddingSuccess(new BidPrice(price));
            }
        }
    }

    @Override
    public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
        LogFactory.getLogger().i("csj.SplashAdAdapter", () -> getRenderFailLogMessage(csjAdError));
        callLoadFail(new WMAdapterError(csjAdError.getCode(), AdapterProxy.parseLoseReasonCode(csjAdError.getMsg()), csjAdError.getMsg()));
    }

    @Override
    public void onSplashRenderSuccess(CSJSplashAd ad) {
        LogFactory.getLogger().i("csj.SplashAdAdapter", SplashAdAdapter::getRenderSuccessLogMessage);
        // A null ad is reported as failure code 143, and nothing is stored.
        if (ad == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }

        // Storing the ad here is what makes isReady return true.
        this.splashAd = ad;

        // If load success did not report a price, one is reported now, defaulting to "0" when the
        // ad has none. callLoadSuccess then follows for every non-null ad.
        if (!biddingSucceeded && getBiddingType() == 1) {
            String price = getPrice(ad, "0");
            SigmobLog.i(getClass().getSimpleName() + " onSplashRenderSuccess eCpm = " + price);
            biddingSucceeded = true;
            callLoadBiddingSuccess(new BidPrice(price));
        }
        callLoadSuccess();
    }

    @Override
    public void showAd(final ViewGroup container, final Map<String, Object> extra) {
        try {
            LogFactory.getLogger().i("csj.SplashAdAdapter", this::getShowAdLogMessage);
            if (isReady()) {

                // For bidding type 1, the eCpm entry must be a numeric string such as "12.5",
                // which is set as the ad's price. A non-String value or unparsable text throws and
                // is reported as show error 163.
                if (getBiddingType() == 1) {
                    Object object = extra.get("eCpm");
                    if (object != null) {
                        splashAd.setPrice(Double.parseDouble((String) object));
                    }
                }

                // The listener is attached before the view is shown, so the show, click and close
                // callbacks reach this adapter.
                splashAd.setSplashAdListener(this);
                splashAd.showSplashView(container);
            } else {
                // With no rendered ad, the show fails with the not-ready error and the SDK is not
                // called.
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                callSplashAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            callSplashAdShowError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    /**
     * Returns the ad's "price" media extra entry as text; for example, a Double of 12.5 gives
     * "12.5". A null ad, a null map, a missing entry or a thrown exception all return defValue,
     * which may itself be null.
     */
    public static String getPrice(CSJSplashAd ad, String defValue) {
        if (ad == null) {
            return defValue;
        }
        try {
            Map<String, Object> mediaExtraInfo = ad.getMediaExtraInfo();
            if (mediaExtraInfo == null) {
                return defValue;
            }
            Object priceOjb = mediaExtraInfo.get("price");
            return priceOjb != null ? String.valueOf(priceOjb) : defValue;
        } catch (Exception e) {
            SigmobLog.e(e.getMessage());
        }
        return defValue;
    }

    private String getLoadLogMessage() {
        return "loadAd: " + placementId;
    }

    private String getShowAdLogMessage() {
        return "showAd: " + placementId;
    }

    private static String getBiddingResultLogMessage(WMBidResult result) {
        return "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm;
    }

    /**
     * Static accessor used by the anonymous bidding listener to read the current splashAd when its
     * callback runs.
     */
    public static CSJSplashAd getSplashAd(SplashAdAdapter adapter) {
        return adapter.splashAd;
    }

    public static String getDestroyLogMessage() {
        return "destroyAd";
    }

    public static String getLoadSuccessLogMessage() {
        return "onSplashLoadSuccess";
    }

    public static String getRenderSuccessLogMessage() {
        return "onSplashRenderSuccess";
    }

    public static String getClickLogMessage() {
        return "onSplashAdClick";
    }

    public static String getCloseLogMessage() {
        return "onSplashAdClose";
    }

    public static String getShowLogMessage() {
        return "onSplashAdShow";
    }

    public static String getLoadFailLogMessage(CSJAdError csjAdError) {
        return "onSplashLoadFail: " + (csjAdError == null ? "null" : (csjAdError.getCode() + ":" + csjAdError.getMsg()));
    }

    public static String getRenderFailLogMessage(CSJAdError csjAdError) {
        return "onSplashRenderFail: " + (csjAdError == null ? "null" : csjAdError);
    }

    public static String getLoadTimeoutLogMessage(int timeout) {
        return "loadTimeout: " + timeout;
    }
}
