/*
 * Requests feed ads through TTAdNative and passes them to the mediation NativeAdListener. loadAds
 * clears the inherited ads list, then sets deep-link support, a user id and an image size chosen
 * from localExtra, and starts the request with this object as the callback. onFeedAdLoad wraps
 * each TTFeedAd in FeedNativeAdData, collects them and reports success with the first price found;
 * onError or an empty result reports failure. notifyWin and notifyLoss forward the bidding outcome
 * to the first collected ad, so they have effect only after a successful load.
 */
package com.velrilio.csj;

import android.content.Context;

import ads.csj.FeedNativeAdData;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTClientBidding;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.List;
import java.util.Map;

public class CsjNativeFeedAdapter extends NativeAdLoader implements TTAdNative.FeedAdListener {

    public CsjNativeFeedAdapter(WMCustomNativeAdapter wmCustomNativeAdapter, NativeAdListener nativeAdListener) {
        super(wmCustomNativeAdapter, nativeAdListener);
    }

    @Override
    public void release() {
        super.release();
        ads.clear();
    }

    @Override
    public void loadAds(AdSlot.Builder builder, TTAdNative ttAdNative, Context context, Map serverExtra, Map localExtra) {
        // Drops ads from any earlier load, so the success callback hands on only what this request
        // returns.
        ads.clear();
        builder.setSupportDeepLink(true)
                .setUserID("");
        // 根据 imageType 选择图片尺寸
        Object imageType = localExtra.get("imageType");
        // localExtra must not be null, because it is read without a check and outside any try. A
        // null imageType, an empty string or the String "0" selects 690x388; anything else selects
        // 228x150. For example, "1" selects 228x150, and so does an Integer 0, because equals
        // compares against Strings.
        if (imageType == null || imageType.equals("") || imageType.equals("0"))
            builder.setImageAcceptedSize(690, 388);
        else
            builder.setImageAcceptedSize(228, 150);
        // The outcome comes back through onFeedAdLoad or onError on this object.
        ttAdNative.loadFeedAd(builder.build(), this);
    }

    @Override
    public void notifyLoss(double payPrice, String winAdn, String lossAdn) {
        if (ads != null && !ads.isEmpty()) {
            // Only the first wrapped ad receives the loss notice, through its underlying TTFeedAd
            // used as TTClientBidding. An element that is not FeedNativeAdData would throw a
            // ClassCastException here.
            TTClientBidding originNativeAdData = (TTFeedAd) ((FeedNativeAdData) ads.get(0)).getOriginNativeAdData();
            if (originNativeAdData != null) {
                originNativeAdData.loss(payPrice, winAdn, lossAdn);
            }
        }
    }

    @Override
    public void notifyWin(double payPrice) {
        if (ads != null && !ads.isEmpty()) {
            // Same path as notifyLoss: the first ad's SDK object is told it won at payPrice.
            TTClientBidding originNativeAdData = (TTFeedAd) ((FeedNativeAdData) ads.get(0)).getOriginNativeAdData();
            if (originNativeAdData != null) {
                originNativeAdData.win(payPrice);
            }
        }
    }

    /**
     * 返回错误回调
     */
    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().d("csj.CsjNativeAdNormalUnified", ()->describeFeedError(code, message));
        if (listener != null) {
            // The SDK code becomes the first error field. The second field is derived from the
            // message by AdapterProxy.parseLoseReasonCode.
            listener.onNativeAdFailToLoad(new WMAdapterError(code, AdapterProxy.parseLoseReasonCode(message), message));
        }
    }

    /**
     * 返回数据加载回来
     */
    @Override
    public void onFeedAdLoad(List<TTFeedAd> list) {
        LogFactory.getLogger().d("csj.CsjNativeAdNormalUnified", ()->describeFeedLoad(list));
        if (list != null && !list.isEmpty()) {
            // The price reported is the first non-null "price" entry found in list order. For
            // example, if only the second ad carries 300, then 300 is reported; if no ad carries
            // one, null is reported.
            Object price = null;
            for (int i = 0; i < list.size(); i++) {
                TTFeedAd csjFeedAd = list.get(i);
                FeedNativeAdData sdkNativeAdData = new FeedNativeAdData(csjFeedAd);
                ads.add(sdkNativeAdData);
                if (price == null) {
                    Map<String, Object> map = csjFeedAd.getMediaExtraInfo();
                    if (map != null) {
                        price = map.get("price");
                    }
                }
            }
            if (listener != null) {
                // The listener gets the shared ads list, which release and the next loadAds clear.
                listener.onNativeAdLoadSuccess(ads, price);
            }
        } else {
            if (listener != null) {
                // A null or empty list becomes a load failure with internal code 143 and ": 143"
                // appended to the message. The object returned by copy() is edited, not
                // ERROR_ADN_LOAD itself.
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(143);
                tbError.setMessage(tbError.getMessage() + ": 143");
                WMAdapterError wmAdapterError = new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage());
                listener.onNativeAdFailToLoad(wmAdapterError);
            }
        }
    }

    private static String describeFeedError(int code, String message) {
        return "onError: " +
                code +
                ":" +
                message;
    }

    /**
     * Formats the callback log line with the ad count, or null when no list was passed.
     */
    public static String describeFeedLoad(List<TTFeedAd> list) {
        return "onFeedAdLoad: " +
                (list == null ? "null" : list.size());
    }
}
