/*
 * Requests express draw feed ads through the ad SDK and reports them through the inherited
 * NativeAdListener. loadAds sizes the express view, defaulting to the full screen in dp; nonzero
 * ad_key_width and ad_key_height entries override that default. It then starts the request with
 * this object as the callback. onNativeExpressAdLoad wraps each ad in ExpressNativeAdData, appends
 * it to the shared ads list, and passes the list and the first price found to the listener;
 * onError reports failures. Win and loss notices go only to the first loaded ad.
 */
package com.velrilio.csj;

import android.content.Context;

import ads.csj.ExpressNativeAdData;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.UIUtils;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.List;
import java.util.Map;

public class ExpressNativeAdLoader extends NativeAdLoader implements TTAdNative.NativeExpressAdListener {

    public ExpressNativeAdLoader(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void loadAds(AdSlot.Builder builder, TTAdNative adNative, Context context, Map adInfo, Map extra) {
        ads.clear();

        // The default size is the screen size in pixels, converted by px2dip.
        int[] screenSize = UIUtils.getScreenSize(context);
        int width = screenSize[0]; //屏幕宽（px）
        int height = screenSize[1]; //屏幕高（px）
        float expressViewWidth = UIUtils.px2dip(context, width);
        float expressViewHeight = UIUtils.px2dip(context, height);

        // Overrides are used as given, with no pixel conversion, so an ad_key_width of 360 becomes
        // 360.0. A zero or missing value keeps the screen default. Values must be Integer objects:
        // anything else throws here and is caught. What was assigned before the throw is kept, so
        // a bad width also leaves the height unread.
        if (adInfo != null) {
            try {
                Object widthObj = adInfo.get("ad_key_width");
                if (widthObj != null && (Integer) widthObj != 0) {
                    expressViewWidth = Float.parseFloat(String.valueOf(widthObj));    //获取传入宽
                }
                Object heightObj = adInfo.get("ad_key_height");
                if (heightObj != null && (Integer) heightObj != 0) {
                    expressViewHeight = Float.parseFloat(String.valueOf(heightObj));    //获取传入高
                }
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }
        }

        // These copies exist because the log lambda can only capture effectively final variables.
        float finalExpressViewWidth = expressViewWidth;
        float finalExpressViewHeight = expressViewHeight;
        LogFactory.getLogger().d("csj.CsjNativeAdDrawExpress", () -> getExpressSizeLogMessage(finalExpressViewWidth, finalExpressViewHeight));

        builder.setExpressViewAcceptedSize(expressViewWidth, expressViewHeight);
        // Requests the draw variant of express feed ads; the result comes back in
        // onNativeExpressAdLoad or onError.
        adNative.loadExpressDrawFeedAd(builder.build(), this);
    }

    @Override
    public void notifyLoss(final double win_price, final String loss_reason, final String channel) {
        // Bidding outcomes go to the first loaded ad only; with no ads nothing is sent.
        if (ads != null && !ads.isEmpty()) {
            TTNativeExpressAd ad = (TTNativeExpressAd) ((ExpressNativeAdData) ads.get(0)).getOriginNativeAdData();
            if (ad != null) {
                ad.loss(win_price, loss_reason, channel);
            }
        }
    }

    @Override
    public void notifyWin(final double second_price) {
        if (ads != null && !ads.isEmpty()) {
            TTNativeExpressAd ad = (TTNativeExpressAd) ((ExpressNativeAdData) ads.get(0)).getOriginNativeAdData();
            if (ad != null) {
                ad.win(second_price);
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().d("csj.CsjNativeAdDrawExpress", () -> getErrorLogMessage(code, message));
        if (listener != null) {
            // The extra error code is parsed from the message text by AdapterProxy.
            listener.onNativeAdFailToLoad(new WMAdapterError(code, AdapterProxy.parseLoseReasonCode(message), message));
        }
    }


    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        LogFactory.getLogger().d("csj.CsjNativeAdDrawExpress", () -> getExpressLoadLogMessage(ads));

        // A null or empty result is reported as a failure with internal code 143, not as a success
        // with no ads.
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
            TTNativeExpressAd ad = ads.get(i);
            ExpressNativeAdData adnNativeAdData = new ExpressNativeAdData(ad, true);
            this.ads.add(adnNativeAdData);

            // The first non-null "price" in the ads' media extra info, in list order, is passed on
            // as the price. It stays null when no ad has one.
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

    private static String getExpressSizeLogMessage(float expressViewWidth, float expressViewHeight) {
        return "expressViewWidth: " + expressViewWidth + " ;expressViewHeight: " + expressViewHeight;
    }

    public static String getExpressLoadLogMessage(List<TTNativeExpressAd> ads) {
        return "onNativeExpressAdLoad: " + (ads == null ? "null" : ads.size());
    }

    public static String getErrorLogMessage(int code, String message) {
        return "onError: " + code + ":" + message;
    }
}
