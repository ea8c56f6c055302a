/*
 * Requests draw-style feed ads through the ad SDK's TTAdNative and reports them through the
 * NativeAdListener inherited from NativeAdLoader. loadAds clears the shared ads list and starts
 * the request with this object as the callback. onDrawFeedAdLoad then wraps each returned ad in
 * FeedNativeAdData, appends it, and passes the list and the first price found to the listener.
 * onError reports failures instead. notifyWin and notifyLoss forward bidding outcomes to the first
 * loaded ad only.
 */
package com.velrilio.csj;

import android.content.Context;

import ads.csj.FeedNativeAdData;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.List;
import java.util.Map;

public class DrawFeedAdLoader extends NativeAdLoader implements TTAdNative.DrawFeedAdListener {

    public DrawFeedAdLoader(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void loadAds(AdSlot.Builder builder, TTAdNative ttAdNative, Context context, Map adInfo, Map extra) {
        // Results from an earlier request are dropped, so the load callback appends only this
        // request's ads.
        ads.clear();
        //请求广告
        builder.setSupportDeepLink(true)
                .setUserID("")
                .setImageAcceptedSize(1080, 1920);
        // The result arrives later, in onDrawFeedAdLoad or onError on this object.
        ttAdNative.loadDrawFeedAd(builder.build(), this);
    }

    @Override
    public void notifyLoss(final double win_price, final String loss_reason, final String channel) {
        // Only the first loaded ad receives the loss notice; with no ads this does nothing.
        if (ads != null && !ads.isEmpty()) {
            TTDrawFeedAd ad = (TTDrawFeedAd) ((FeedNativeAdData) ads.get(0)).getOriginNativeAdData();
            if (ad != null) {
                ad.loss(win_price, loss_reason, channel);
            }
        }
    }

    @Override
    public void notifyWin(final double second_price) {
        if (ads != null && !ads.isEmpty()) {
            TTDrawFeedAd ad = (TTDrawFeedAd) ((FeedNativeAdData) ads.get(0)).getOriginNativeAdData();
            if (ad != null) {
                ad.win(second_price);
            }
        }
    }

    /**
     * A null or empty list is reported as a load failure with internal code 143, not as a success
     * with no ads.
     */
    @Override
    public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
        LogFactory.getLogger().d("csj.CsjNativeAdNormalUnified", () -> getDrawLoadLogMessage(ads));

        if (ads == null || ads.isEmpty()) {
            if (listener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(143);
                error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
                listener.onNativeAdFailToLoad(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            }
            return;
        }

        Object ecpmObj = null;

        for (int i = 0; i < ads.size(); i++) {
            TTDrawFeedAd ad = ads.get(i);
            FeedNativeAdData adnNativeAdData = new FeedNativeAdData(ad);
            this.ads.add(adnNativeAdData);

            // Takes the first non-null "price" entry in list order. If ad 0 has no extra info and
            // ad 1 carries price 12, then 12 is reported and later prices are ignored. It stays
            // null when no ad has a price.
            if (ecpmObj == null) {
                Map<String, Object> mediaExtraInfo = ad.getMediaExtraInfo();
                if (mediaExtraInfo != null) {
                    ecpmObj = mediaExtraInfo.get("price");
                }
            }
        }

        if (listener != null) {
            listener.onNativeAdLoadSuccess(this.ads, ecpmObj);
        }
    }

    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().d("csj.CsjNativeAdNormalUnified", () -> getErrorLogMessage(code, message));
        if (listener != null) {
            // The extra error code is derived from the message text by AdapterProxy.
            listener.onNativeAdFailToLoad(new WMAdapterError(code, AdapterProxy.parseLoseReasonCode(message), message));
        }
    }

    public static String getDrawLoadLogMessage(List<TTDrawFeedAd> ads) {
        return "onDrawFeedAdLoad: " + (ads == null ? "null" : ads.size());
    }

    public static String getErrorLogMessage(int code, String message) {
        return "onError: " + code + ":" + message;
    }
}
