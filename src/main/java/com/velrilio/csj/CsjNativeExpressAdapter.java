/*
 * Requests native express ads through TTAdNative and passes them to the mediation
 * NativeAdListener. loadAds empties the inherited ads list, picks a view size from serverExtra and
 * starts the request with this object as the callback. onNativeExpressAdLoad then wraps each
 * returned ad in ExpressNativeAdData, appends it to that list and reports success; onError and an
 * empty result report failure instead. notifyWin and notifyLoss act on whatever the list holds, so
 * they reach the SDK only after a successful load, and release empties the list again.
 */
package com.velrilio.csj;

import android.content.Context;

import ads.csj.ExpressNativeAdData;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTClientBidding;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.List;
import java.util.Map;

public class CsjNativeExpressAdapter extends NativeAdLoader implements TTAdNative.NativeExpressAdListener {

    public CsjNativeExpressAdapter(WMCustomNativeAdapter wmCustomNativeAdapter, NativeAdListener nativeAdListener) {
        super(wmCustomNativeAdapter, nativeAdListener);
    }

    @Override
    public void release() {
        super.release();
        ads.clear();
    }

    @Override
    public void loadAds(AdSlot.Builder builder, TTAdNative ad, Context context, Map serverExtra, Map localExtra) {
        // Drops the ads of any earlier load, so the list handed on by the load callback starts
        // empty.
        ads.clear();
        // Width 340 and height 0 are used unchanged when serverExtra is null or when reading it
        // throws.
        float expressViewWidth = 340;   // 默认值
        float expressViewHeight = 0;
        try {
            if (serverExtra != null) {
                Object o = serverExtra.get("ad_key_width");
                // 宽度在高度解析成功后才生效
                float width = o == null || ((Integer) o) == 0 ? expressViewWidth : Float.parseFloat(String.valueOf(o));
                o = serverExtra.get("ad_key_height");
                // Height uses the same rule with 0 as its default. Width is copied only after this
                // line succeeds, so if the height cast throws, e.g. on a String value, both sizes
                // stay at 340 and 0.
                expressViewHeight = o == null || ((Integer) o) == 0 ? expressViewHeight : Float.parseFloat(String.valueOf(o));
                expressViewWidth = width;
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the load still goes ahead with the default size.
            LogFactory.getLogger().e("csj.CsjNativeAdNormalExpress", ()->describeWidthError(e));
        }
        builder.setExpressViewAcceptedSize(expressViewWidth, expressViewHeight);

        // The outcome comes back through onNativeExpressAdLoad or onError on this object.
        ad.loadNativeExpressAd(builder.build(), this);
    }

    @Override
    public void notifyLoss(double payPrice, String winAdn, String lossAdn) {
        if (ads != null && !ads.isEmpty()) {
            // Only the first wrapped ad receives the bidding notice. Its SDK object is reached
            // through ExpressNativeAdData and used as TTClientBidding, and an element of another
            // type would throw a ClassCastException here.
            TTClientBidding originNativeAdData = (TTNativeExpressAd) ((ExpressNativeAdData) ads.get(0)).getOriginNativeAdData();
            if (originNativeAdData != null) {
                originNativeAdData.loss(payPrice, winAdn, lossAdn);
            }
        }
    }

    @Override
    public void notifyWin(double payPrice) {
        if (ads != null && !ads.isEmpty()) {
            // Same path as notifyLoss: the first ad's SDK object is told it won at payPrice.
            TTClientBidding originNativeAdData = (TTNativeExpressAd) ((ExpressNativeAdData) ads.get(0)).getOriginNativeAdData();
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
        LogFactory.getLogger().d("csj.CsjNativeAdNormalExpress", ()->describeNativeError(code, message));
        if (listener != null) {
            // The SDK code is kept as the first error field. The second field comes from
            // AdapterProxy.parseLoseReasonCode applied to the SDK message.
            listener.onNativeAdFailToLoad(new WMAdapterError(code, AdapterProxy.parseLoseReasonCode(message), message));
        }
    }

    /**
     * 返回数据加载回来
     */
    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
        LogFactory.getLogger().d("csj.CsjNativeAdNormalExpress", ()->describeExpressLoad(list));
        if (list != null && !list.isEmpty()) {
            // Price stays null unless some ad's media extra info holds one, and the first non-null
            // price in list order wins. For example, if ads 1 and 2 carry no price and ad 3
            // carries 500, then 500 is reported.
            Object price = null;
            for (int i = 0; i < list.size(); i++) {
                TTNativeExpressAd osNativeAdInfo = list.get(i);
                ExpressNativeAdData sdkNativeAdData = new ExpressNativeAdData(osNativeAdInfo);
                ads.add(sdkNativeAdData);
                if (price == null) {
                    Map<String, Object> map = osNativeAdInfo.getMediaExtraInfo();
                    if (map != null) {
                        price = map.get("price");
                    }
                }
            }
            if (listener != null) {
                // The listener receives the shared ads list itself, which release and the next
                // loadAds clear.
                listener.onNativeAdLoadSuccess(ads, price);
            }
        } else {
            if (listener != null) {
                // A null or empty list becomes a load failure with internal code 143. The code
                // edits the object returned by copy(), not ERROR_ADN_LOAD itself.
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(143);
                tbError.setMessage(tbError.getMessage() + ": 加载回调的参数广告对象/列表为空");
                WMAdapterError wmAdapterError = new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage());
                listener.onNativeAdFailToLoad(wmAdapterError);
            }
        }
    }

    /**
     * Formats the size parse error for the lambda that loadAds passes to the logger.
     */
    public static String describeWidthError(Exception e) {
        return "expressViewWidth:" + e.getMessage();
    }

    private static String describeNativeError(int code, String message) {
        return "onError: " +
                code +
                ":" +
                message;
    }

    /**
     * Prints the ad count, or null when the SDK passed no list.
     */
    private static String describeExpressLoad(List<TTNativeExpressAd> list) {
        return "onNativeExpressAdLoad: " +
                (list == null ? "null" : list.size());
    }
}
