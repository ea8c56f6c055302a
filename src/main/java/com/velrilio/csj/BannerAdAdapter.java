/*
 * Adapts a native express banner from the TTAdSdk ad network to the WMCustomBannerAdapter
 * contract. loadAd checks the context and placement, works out the accepted view size and requests
 * one banner with this object as the listener. onNativeExpressAdLoad keeps the ad, wires its
 * interaction and dislike callbacks and starts rendering; onRenderSuccess stores the view and
 * reports success. Each failure step ends in callLoadFail. The expressAd, bannerView and
 * activityRef fields are shared state filled in by these callbacks and cleared by destroyAd, which
 * is why later callbacks check expressAd for null.
 */
package com.velrilio.csj;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import ads.csj.BiddingResultListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 头条横幅广告
 */
public class BannerAdAdapter extends WMCustomBannerAdapter implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.ExpressAdInteractionListener {


    /**
     * Set from the first loaded ad in onNativeExpressAdLoad and nulled by destroyAd; bidding,
     * media-info and render callbacks do nothing with it once it is null.
     */
    public TTNativeExpressAd expressAd;
    /**
     * Weak so the adapter does not keep the loading Activity alive; it is read later only to
     * attach the dislike callback.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Filled only in onRenderSuccess, so a loaded but unrendered ad still has no view.
     */
    public View bannerView;
    public String placementId;


    @Override
    public boolean isReady() {
        // True only between a successful render and destroyAd, because both fields must be set.
        return expressAd != null && bannerView != null;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void notifyBiddingResult(WMBidResult result) {
        // The message is built through a lambda, so the string is only assembled if the logger
        // uses it.
        LogFactory.getLogger().i("csj.BannerAdAdapter", () -> buildBiddingResultMessage(result));

        try {
            // AdapterProxy decides win or loss from the result and calls back here; any throwable
            // is swallowed so a bidding report can never break the caller.
            AdapterProxy.notifyBiddingResult(result, new BiddingResultListener() {
                @Override
                public void win(Double price) {
                    // A result that arrives after destroyAd finds expressAd null and is dropped.
                    if (expressAd == null) return;
                    expressAd.win(price);
                }

                @Override
                public void loss(Double price, String winnerPlatform, String failReason) {
                    if (expressAd == null) return;
                    expressAd.loss(price, winnerPlatform, failReason);
                }
            });
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroyAd() {
        // The superclass cleanup runs first, then the ad and its view are released.
        super.destroyAd();

        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }

        if (bannerView != null) {
            bannerView.destroyDrawingCache();
            // The view is detached from whatever container the host added it to, so it is not left
            // on screen after the ad is destroyed.
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            if (parent != null) {
                parent.removeView(bannerView);
            }
            bannerView = null;
        }

        activityRef = null;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> adUnitObj, Map<String, Object> info) {

        try {
            // An Activity is needed for the weak reference and for the dislike dialog, so other
            // contexts fail at once.
            if (!(context instanceof Activity)) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(140);
                tbError.setMessage(tbError.getMessage() + ": 传入的 context 必须为 activity");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }

            float width = 0f;
            float height = 0f;

            try {
                if (adUnitObj != null) {
                    Object clientWidthObj = adUnitObj.get("ad_key_width");
                    // The value is cast to int before parsing, so a non-Integer value throws and
                    // is caught below; zero counts as not supplied.
                    if (clientWidthObj != null && (int) clientWidthObj != 0) {
                        String width_ = String.valueOf(clientWidthObj);
                        width = Float.parseFloat(width_);
                    }

                    Object clientHeightObj = adUnitObj.get("ad_key_height");
                    if (clientHeightObj != null && (int) clientHeightObj != 0) {
                        String height_ = String.valueOf(clientHeightObj);
                        height = Float.parseFloat(height_);
                    }
                }

                //如果客户端没有传输宽高参数,则从info中取
                if (width == 0 || height == 0) {
                    // If either side is still 0, both are replaced from a "WxH" string halved,
                    // e.g. "640x100" gives width 320 and height 50. A missing or malformed adSize
                    // throws and is caught, leaving the sizes as they stood, possibly 0, and
                    // loading still continues.
                    String sizeString = (String) info.get("adSize");
                    int x = sizeString.indexOf("x");
                    width = Float.parseFloat(sizeString.substring(0, x)) / 2f;
                    height = Float.parseFloat(sizeString.substring(x + 1)) / 2f;
                }
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }

            placementId = (String) info.get("placementId");

            activityRef = new WeakReference<>((Activity) context);

            {
                // Copies are made because the lambda can only capture effectively final locals.
                final float finalWidth = width;
                final float finalHeight = height;
                LogFactory.getLogger().i("csj.BannerAdAdapter", () -> buildLoadAdMessage(finalWidth, finalHeight));

                // The placement check comes after the size parsing, so a missing placementId still
                // fails even when the sizes are valid.
                if (TextUtils.isEmpty(placementId)) {
                    TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                    tbError.setInternalCode(141);
                    tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                    callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                    return;
                }

                TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(context);
                // One ad is requested at the computed size; this adapter object receives both the
                // load and the render callbacks.
                AdSlot.Builder builder = new AdSlot.Builder()
                        .setCodeId(placementId)
                        .setExpressViewAcceptedSize(width, height)
                        .setAdCount(1);
                // With bidding type 0 the stored header-bidding response is attached to the
                // request as its bid token. Type 1 instead reports a price after rendering.
                if (getBiddingType() == 0) {
                    String bidToken = getHbResponseStr();
                    builder.withBid(bidToken);
                }
                adNativeLoader.loadBannerExpressAd(builder.build(), this);
            }
        } catch (Throwable e) {
            // Anything thrown while building or sending the request turns into a load failure
            // carrying the exception message.
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }

            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public Object getChannelObject() {
        return expressAd;
    }
    
    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Returns a map holding only request_id when the ad exposes one; otherwise the superclass
        // default is used.
        if (expressAd != null) {
            Map<String, Object> mediaExtraInfo = expressAd.getMediaExtraInfo();
            if (mediaExtraInfo != null) {
                Object ortb = mediaExtraInfo.get("request_id");
                if (ortb != null) {
                    Map<String, Object> info = new HashMap<>();
                    info.put("request_id", ortb);
                    return info;
                }
            }
        }
        return super.getMediaExtraOption();
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> adUnitObj, Map<String, Object> info) {
        // Token creation is delegated entirely to AdapterProxy.
        return AdapterProxy.getBiddingToken2(context, adUnitObj, info);
    }

    public final String buildLoadAdMessage(float width, float height) {
        return "loadAd: " + placementId + ":" + width + ":" + height;
    }

    private static String buildBiddingResultMessage(WMBidResult result) {
        return "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm;
    }

    @Override
    public void onError(int code, String msg) {
        LogFactory.getLogger().i("csj.BannerAdAdapter", () -> buildErrorMessage(code, msg));
        // The extra error code is derived from the message text by
        // AdapterProxy.parseLoseReasonCode.
        callLoadFail(new WMAdapterError(code, AdapterProxy.parseLoseReasonCode(msg), msg));
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        LogFactory.getLogger().i("csj.BannerAdAdapter", () -> buildNativeExpressAdLoadMessage(ads));
        // A null list, an empty list or a null first entry all count as an empty result.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(143);
            tbError.setMessage(tbError.getMessage() + ": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            return;
        }

        // Only the first ad is used, which matches the single-ad count in the request.
        expressAd = ads.get(0);
        expressAd.setExpressInteractionListener(this);

        // If the Activity has already been collected, the ad renders without a dislike callback.
        if (activityRef != null && activityRef.get() != null) {
            expressAd.setDislikeCallback(activityRef.get(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Choosing any dislike option closes the banner; cancel and show need no
                    // action.
                    callBannerAdClosed();
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onShow() {

                }
            });
        }
        // Rendering runs asynchronously and ends in onRenderSuccess or onRenderFail, which
        // complete the load.
        expressAd.render();
    }

    public static String buildNativeExpressAdLoadMessage(List<TTNativeExpressAd> ads) {
        return "onNativeExpressAdLoad: " + (ads == null ? "null" : ads.size());
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
        LogFactory.getLogger().i("csj.BannerAdAdapter", () -> buildRenderSuccessMessage(view, width, height));

        // A destroy that lands before render completes clears expressAd, and the callback is then
        // ignored.
        if (expressAd == null) return;
        bannerView = expressAd.getExpressAdView();

        // For bidding type 1 the price is read from the media extra info, with "0" used when it is
        // absent. It is reported before callLoadSuccess so the bid is known when the load
        // completes.
        if (expressAd != null && getBiddingType() == 1) {
            Map<String, Object> adInfo = expressAd.getMediaExtraInfo();
            Object price = adInfo != null ? adInfo.get("price") : null;
            String winPrice = price != null ? String.valueOf(price) : "0";
            BidPrice bidPrice = new BidPrice(winPrice);
            callLoadBiddingSuccess(bidPrice);
        }

        callLoadSuccess();
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
        LogFactory.getLogger().i("csj.BannerAdAdapter", () -> buildRenderFailMessage(view, msg, code));
        // A render failure is reported as a load failure, so isReady stays false.
        callLoadFail(new WMAdapterError(code, msg));
    }

    @Override
    public void onAdClicked(View view, int type) {
        LogFactory.getLogger().i("csj.BannerAdAdapter", () -> buildAdClickedMessage(view, type));
        // Clicks and impressions reported by the ad are passed straight to the banner listener.
        callBannerAdClick();
    }

    @Override
    public void onAdShow(View view, int type) {
        LogFactory.getLogger().i("csj.BannerAdAdapter", () -> buildAdShowMessage(view, type));
        callBannerAdShow();
    }


    public static String buildErrorMessage(int code, String msg) {
        // The message builders below only format log text and are used through the lazy logger
        // calls.
        return "onError: " + code + "; " + msg;
    }

    public static String buildRenderSuccessMessage(View view, float width, float height) {
        return "onRenderSuccess: " + view + "; " + width + "; " + height;
    }

    public static String buildRenderFailMessage(View view, String msg, int code) {
        return "onRenderFail: " + view + "; " + msg + "; " + code;
    }

    public static String buildAdClickedMessage(View view, int type) {
        return "onAdClicked: " + view + "; " + type;
    }

    public static String buildAdShowMessage(View view, int type) {
        return "onAdShow: " + view + "; " + type;
    }
}
