/*
 * Adapts a third-party unified banner view to the host SDK's custom banner contract. loadAd checks
 * the context and inputs, works out the banner size, builds the view and starts loading. The view
 * then reports back through the listener callbacks, which relay load, exposure, click and close
 * events to the base class. The bannerView field is shared state: it is set by loadAd and read by
 * the readiness, bidding and extra-info methods, and destroyAd releases it and sets it back to
 * null.
 */
package com.velrilio.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class BannerAdAdapter extends WMCustomBannerAdapter implements UnifiedBannerADListener {

    /**
     * Null until loadAd builds it, and null again after destroyAd, so isReady, getBannerView and
     * getChannelObject all treat null as no ad.
     */
    public UnifiedBannerView bannerView;

    /**
     * Read from serverExtra on each load. An empty value stops the load before any view is
     * created.
     */
    public String placementId;
    /**
     * Becomes true only when serverExtra holds exactly the string "1". onADReceive then attaches
     * the shared download-confirm listener.
     */
    public boolean showDownloadDialog;

    @Override
    public void destroyAd() {
        // Clears the listener and detaches the view from its parent before destroy, so no layout
        // keeps a destroyed view. Setting the field to null makes isReady return false afterwards.
        super.destroyAd();
        if (bannerView != null) {
            bannerView.setDownloadConfirmListener(null);
            ViewGroup vp = (ViewGroup) bannerView.getParent();
            if (vp != null) {
                vp.removeView(bannerView);
            }
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        return AdapterProxy.buildBuyerInfo(context, localExtra, serverExtra);
    }

    @Override
    public Object getChannelObject() {
        return bannerView;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // When a view exists, the map holds at most request_id, converted to a string. If the view
        // has no request id, the map is empty rather than the base result.
        if (bannerView != null) {
            Map<String, Object> netTypes = new HashMap<>();
            if (bannerView.getExtraInfo() != null && bannerView.getExtraInfo().get("request_id") != null) {
                Object requestId = bannerView.getExtraInfo().get("request_id");
                String reqId = String.valueOf(requestId != null ? requestId : "");
                netTypes.put("request_id", reqId);
            }
            return netTypes;
        } else {
            return super.getMediaExtraOption();
        }
    }

    @Override
    public boolean isReady() {
        return bannerView != null && bannerView.isValid();
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // The view constructor below needs an Activity, so any other Context fails the load at
            // once with internal code 140.
            if (!(context instanceof Activity)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(140);
                error.setMessage(error.getMessage() + ": 传入的 context 必须为 activity");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            int width = 0;
            int height = 0;
            try {
                // A size from localExtra counts only when it is non-null and non-zero.
                if (localExtra != null) {
                    Integer width_ = (Integer) localExtra.get("ad_key_width");
                    if (width_ != null && width_ != 0) {
                        width = width_;
                    }
                    Integer height_ = (Integer) localExtra.get("ad_key_height");
                    if (height_ != null && height_ != 0) {
                        height = height_;
                    }
                }
                // fall back to the server-side "WIDTHxHEIGHT" size
                if (width == 0 || height == 0) {
                    String adSize = (String) serverExtra.get("adSize");
                    width = NumberUtils.parseInt(adSize.substring(0, adSize.indexOf("x")));
                    height = NumberUtils.parseInt(adSize.substring(adSize.indexOf("x") + 1, adSize.length()));
                }
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }
            placementId = (String) serverExtra.get("placementId");
            final int finalWidth = width;
            final int finalHeight = height;
            LogFactory.getLogger().i("gdt.BannerAdAdapter", () -> getLoadAdMessage(finalWidth, finalHeight));

            // Reports internal code 141 and returns before any view is built.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            if ("1".equals(serverExtra.get("showDownloadDialog"))) {
                showDownloadDialog = true;
            }
            // Bidding type 0 passes the response string from getHbResponseStr into the
            // constructor. Every other type uses the plain constructor, and for type 1 the price
            // is read later in onADReceive.
            if (getBiddingType() == 0) {
                bannerView = new UnifiedBannerView((Activity) context, placementId, this, null, getHbResponseStr());
            } else {
                bannerView = new UnifiedBannerView((Activity) context, placementId, this);
            }
            LoadAdParams loadAdParams = GdtUtil.getLoadAdParams(getClass(), serverExtra);
            if (loadAdParams != null) {
                bannerView.setLoadAdParams(loadAdParams);
            }
            // Width and height are in dp and are turned into pixels here, so the view is laid out
            // at the requested size.
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(UIUtils.dp2px(context, width),
                    UIUtils.dp2px(context, height)));
            bannerView.setRefresh(0);
            bannerView.loadAD();
        } catch (Throwable error) {
            TBError error_ = TBError.ERROR_ADN_LOAD.copy();
            error_.setInternalCode(142);
            error_.setMessage(error_.getMessage() + ": 调用三方 load 方法异常崩溃: " + error.getMessage());
            callLoadFail(new WMAdapterError(error_.getErrorCode(), error_.getExtraErrorCode(), error_.getMessage()));
        }
    }

    public final String getLoadAdMessage(int width, int height) {
        return "loadAd: " + placementId + ":" + width + ":" + height;
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        LogFactory.getLogger().i("gdt.BannerAdAdapter", () -> getBiddingResultMessage(bidResult));
        try {
            // The field is copied to a local so one reference is checked and used, even if
            // destroyAd clears the field meanwhile.
            UnifiedBannerView bannerView = this.bannerView;
            // Win or loss notices go straight to the view only when it is loaded and valid.
            // Otherwise the result goes through AdapterProxy with a null view.
            if (bannerView != null && isReady()) {
                Map map = AdapterProxy.toBiddingMap(bidResult, this);
                LogFactory.getLogger().d("gdt.BannerAdAdapter", () -> getBiddingMapMessage(map));
                if (bidResult.isWin) {
                    bannerView.sendWinNotification(map);
                } else {
                    bannerView.sendLossNotification(map);
                }
            } else {
                LogFactory.getLogger().d("gdt.BannerAdAdapter", () -> getLoadFailMessage());
                AdapterProxy.notifyNativeBiddingResult(bidResult, null, this);
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public static String getLoadFailMessage() {
        return "失败 没有广告或者超时：";
    }

    private static String getBiddingResultMessage(WMBidResult bidResult) {
        return "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm;
    }

    public static String getBiddingMapMessage(Map map) {
        return "notifyBiddingResult map:" + map;
    }

    @Override
    public void onADClicked() {
        LogFactory.getLogger().i("gdt.BannerAdAdapter", () -> getADClickedMessage());
        callBannerAdClick();
    }

    @Override
    public void onADClosed() {
        LogFactory.getLogger().i("gdt.BannerAdAdapter", () -> getADClosedMessage());
        callBannerAdClosed();
    }

    @Override
    public void onADExposure() {
        LogFactory.getLogger().i("gdt.BannerAdAdapter", () -> getADExposureMessage());
        callBannerAdShow();
    }

    @Override
    public void onADLeftApplication() {
        LogFactory.getLogger().i("gdt.BannerAdAdapter", () -> getADLeftApplicationMessage());
    }

    @Override
    public void onADReceive() {
        LogFactory.getLogger().i("gdt.BannerAdAdapter", () -> getADReceiveMessage());
        // The download-confirm listener is attached only after a successful receive and only if
        // the server asked for it. destroyAd removes it again.
        if (bannerView != null && showDownloadDialog) {
            bannerView.setDownloadConfirmListener(AdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
        }
        // For bidding type 1, the view's eCPM is reported as the bid price before load success is
        // signalled. For example, an eCPM of 150 becomes a BidPrice of "150".
        if (bannerView != null && getBiddingType() == 1) {
            int ecpm = bannerView.getECPM();
            callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
        }

        callLoadSuccess();
    }

    @Override
    public void onNoAD(AdError adError) {
        LogFactory.getLogger().i("gdt.BannerAdAdapter", () -> getNoADMessage(adError));
        // Keeps the view's numeric error code and adds an extra code that AdapterProxy takes from
        // the error message text.
        callLoadFail(new WMAdapterError(adError.getErrorCode(), AdapterProxy.extractErrorCode(adError.getErrorMsg()), adError.getErrorMsg()));
    }

    public static String getADClosedMessage() {
        return "onADClosed";
    }

    public static String getADExposureMessage() {
        return "onADExposure";
    }

    public static String getADLeftApplicationMessage() {
        return "onADLeftApplication";
    }

    public static String getADReceiveMessage() {
        return "onADReceive";
    }

    private static String getNoADMessage(AdError adError) {
        // Writes "null" instead of failing when the callback passes no error object.
        return "onNoAD: " + (adError == null ? "null" : adError);
    }

    public static String getADClickedMessage() {
        return "onADClicked";
    }
}
