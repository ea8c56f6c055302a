/*
 * Loads Baidu feed or portrait-video native ads for an adapter and turns each returned
 * NativeResponse into a BdNativeUnifiedAdData handed to the load listener. loadAd clears the ad
 * list and builds request parameters, adding the last bid outcome as custom extras and an optional
 * floor. It then stores the playback options and a weak context and starts the load with this
 * object as the callback. onNativeLoad, onNativeFail and onNoAd end that load with success or
 * failure, and win, loss and getMediaExtraOption later read the first stored ad. The callbacks
 * read nativeManager, the option fields and contextRef set by loadAd, so loadAd must run first.
 */
package com.velrilio.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidInfo;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BdNativeAdUnified extends NativeAdDelegate implements
        BaiduNativeManager.PortraitVideoAdListener {
    /**
     * Created anew on each loadAd call and dropped by destroyAd; null before the first load.
     */
    public BaiduNativeManager nativeManager;
    /**
     * Fixed at construction; it picks loadPortraitVideoAd over loadFeedAd and is passed to each ad
     * data object.
     */
    public boolean portraitVideo;
    /**
     * Raw strings read from localExtra in loadAd and passed unchanged to every ad data built in
     * onNativeLoad; null when the key is absent.
     */
    public String autoPlayMuted;
    public String showDownloadDialog;
    /**
     * Weak, so this object does not keep the caller's context alive; onNativeLoad passes null to
     * the ad data when the reference is unset or cleared.
     */
    public WeakReference<Context> contextRef;

    /**
     * Defaults to a feed (non-portrait) load.
     */
    public BdNativeAdUnified(WMCustomNativeAdapter customNativeAdapter, NativeAdLoadListener listener) {
        this(customNativeAdapter, listener, false);
    }

    public BdNativeAdUnified(WMCustomNativeAdapter customNativeAdapter, NativeAdLoadListener listener, boolean isPortraitVideo) {
        super(customNativeAdapter, listener);
        this.portraitVideo = isPortraitVideo;
    }

    @Override
    public void destroyAd() {
        // Parent cleanup runs first, then the manager and context reference are released so a
        // later loadAd builds them again.
        super.destroyAd();
        if (nativeManager != null) {
            nativeManager = null;
        }
        if (contextRef != null && contextRef.get() != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    @Override
    public void loadAd(Context context, String appId, Map<String, Object> info, Map<String, Object> localExtra) {
        // Without an adapter there is no bid info to read, so the load is skipped and no listener
        // callback fires.
        if (adapter == null) {
            return;
        }
        try {
            // onNativeLoad only appends, so clearing here keeps ads from an earlier load out of
            // this load's result.
            adDataList.clear();
            nativeManager = new BaiduNativeManager(context, appId);
            RequestParameters.Builder builder = new RequestParameters.Builder();

            builder.downloadAppConfirmPolicy(1);

            // Sends the outcome of the previous bidding round to Baidu as custom extras under
            // single-letter keys; skipped when no bid info exists.
            BidInfo bidInfo = adapter.getLastBidInfo();
            if (bidInfo != null) {
                LogFactory.getLogger().d("baidu.BdNativeAdUnified",()-> describeBidInfo(bidInfo));
                builder.addCustExt("A", bidInfo.getWinner())
                        .addCustExt("B", bidInfo.getECpm())
                        .addCustExt("C", bidInfo.getBidType())
                        .addCustExt("S", bidInfo.getExposureStatus())
                        .addCustExt("D", bidInfo.getClickStatus())
                        .addCustExt("H", bidInfo.getFailReason())
                        .addCustExt("I", bidInfo.getSecondPrice())
                        .addCustExt("J", bidInfo.getBidTime())
                        .addCustExt("K", bidInfo.getRequestId());
            }

            // The floor must be an Integer; any other type throws ClassCastException and a null
            // localExtra throws here too, and this inner catch swallows both so the load goes
            // ahead without a floor.
            try {
                Object bidFloorO = localExtra.get("bidFloor");
                if (bidFloorO != null) {
                    nativeManager.setBidFloor((Integer) bidFloorO);
                }
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }

            // A null localExtra makes this line throw, which the outer catch turns into a load
            // failure.
            autoPlayMuted = (String) localExtra.get("autoPlayMuted");
            showDownloadDialog = (String) localExtra.get("showDownloadDialog");
            // Set before the load starts because onNativeLoad reads it when building ad data.
            contextRef = new WeakReference<Context>(context);
            if (portraitVideo) {
                nativeManager.loadPortraitVideoAd(builder.build(), this);
            } else {
                nativeManager.loadFeedAd(builder.build(), this);
            }
        } catch (Throwable e) {
            if (loadListener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(142);
                error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
                WMAdapterError wmError = new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage());
                loadListener.onNativeAdFailToLoad(wmError);
            }
        }
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Returns the request_id of the first loaded ad; an empty immutable map comes back when
        // nothing is loaded, the key is absent, or a cast fails.
        try {
            if (adDataList != null && !adDataList.isEmpty()) {
                NativeResponse nativeResponse = (NativeResponse) ((BdNativeUnifiedAdData) adDataList.get(0)).getOriginNativeAdData();
                if (nativeResponse != null) {
                    Object obj = nativeResponse.getAdDataForKey("request_id");
                    if (obj != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("request_id", obj);
                        return map;
                    }
                }
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
        return Collections.emptyMap();
    }

    @Override
    public void win(String bidPrice, LinkedHashMap<String, Object> priceMap) {
        // Only the first ad's response is reported as the winner, even when several ads were
        // loaded; nothing is sent for an empty list.
        if (adDataList != null && !adDataList.isEmpty()) {
            AdapterProxy.win((NativeResponse) ((BdNativeUnifiedAdData) adDataList.get(0)).getOriginNativeAdData(), bidPrice, priceMap);
        }
    }

    @Override
    public void loss(String winBidPrice, String lossReason, LinkedHashMap<String, Object> priceMap) {
        // Same first-ad rule as win.
        if (adDataList != null && !adDataList.isEmpty()) {
            AdapterProxy.loss((NativeResponse) ((BdNativeUnifiedAdData) adDataList.get(0)).getOriginNativeAdData(), lossReason, priceMap);
        }
    }

    @Override
    public void onAdClick() {
        LogFactory.getLogger().i("baidu.BdNativeAdUnified", BdNativeAdUnified::describeAdClick);
        // Notifies only the first non-null ad data and stops; with three ads where the first is
        // null, only the second is notified.
        if (adDataList != null) {
            if (!adDataList.isEmpty()) {
                for (int i = 0; i < adDataList.size(); i++) {
                    BdNativeUnifiedAdData adData = (BdNativeUnifiedAdData) adDataList.get(i);
                    if (adData != null) {
                        adData.notifyAdClick();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onLpClosed() {
        LogFactory.getLogger().i("baidu.BdNativeAdUnified", BdNativeAdUnified::describeLpClosed);
    }

    @Override
    public void onNativeFail(int code, String message, NativeResponse nativeResponse) {
        LogFactory.getLogger().i("baidu.BdNativeAdUnified",()-> describeNativeFail(code, message, nativeResponse));
        // Baidu's own code and message are passed straight through as the failure; the response is
        // only logged.
        if (loadListener != null) {
            WMAdapterError error = new WMAdapterError(code, message);
            loadListener.onNativeAdFailToLoad(error);
        }
    }

    @Override
    public void onNativeLoad(List<NativeResponse> list) {
        LogFactory.getLogger().i("baidu.BdNativeAdUnified",()-> describeNativeLoad(list));
        // Each response becomes an ad data appended to adDataList, and ecpm and cacheEcpm keep the
        // last non-empty value seen. For example, levels "", "50", "" give ecpm "50"; if no
        // response supplies one, ecpm stays null and cacheEcpm stays "".
        if (list != null && !list.isEmpty()) {
            String ecpm = null;
            String cacheEcpm = "";
            for (int i = 0; i < list.size(); i++) {
                NativeResponse nativeResponse = list.get(i);
                BdNativeUnifiedAdData eNativeUnifiedAdData =
                        new BdNativeUnifiedAdData(nativeResponse,
                                contextRef != null ? contextRef.get() : null, portraitVideo, autoPlayMuted, showDownloadDialog);
                adDataList.add(eNativeUnifiedAdData);
                if (!TextUtils.isEmpty(nativeResponse.getECPMLevel())) {
                    ecpm = nativeResponse.getECPMLevel();
                }
                if (!TextUtils.isEmpty(nativeResponse.getPECPM())) {
                    cacheEcpm = nativeResponse.getPECPM();
                }
            }
            if (loadListener != null) {
                loadListener.onNativeAdLoadSuccess(adDataList, ecpm, cacheEcpm);
            }
        } else {
            // A null or empty list counts as a failure, reported with internal code 143.
            if (loadListener != null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(143);
                error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
                WMAdapterError adError = new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage());
                loadListener.onNativeAdFailToLoad(adError);
            }
        }
    }

    @Override
    public void onNoAd(int code, String message, NativeResponse nativeResponse) {
        LogFactory.getLogger().i("baidu.BdNativeAdUnified", ()->describeNoAd(code, message, nativeResponse));
        // Handled like onNativeFail: code and message become the failure.
        if (loadListener != null) {
            WMAdapterError error = new WMAdapterError(code, message);
            loadListener.onNativeAdFailToLoad(error);
        }
    }

    @Override
    public void onVideoDownloadFailed() {
        // Video download results are only logged and do not change the load outcome.
        LogFactory.getLogger().i("baidu.BdNativeAdUnified", () -> describeVideoDownloadFailed());
    }

    @Override
    public void onVideoDownloadSuccess() {
        LogFactory.getLogger().i("baidu.BdNativeAdUnified", () -> describeVideoDownloadSuccess());
    }


    /**
     * Log texts built inside the supplier lambdas passed to the logger by the callbacks above.
     */
    public static String describeBidInfo(BidInfo bidInfo) {
        return "bidInfo: " + bidInfo;
    }

    public static String describeAdClick() {
        return "onAdClick";
    }

    public static String describeVideoDownloadFailed() {
        return "onVideoDownloadFailed";
    }

    public static String describeVideoDownloadSuccess() {
        return "onVideoDownloadSuccess";
    }

    public static String describeLpClosed() {
        return "onLpClosed";
    }

    public static String describeNativeFail(int code, String message, NativeResponse nativeResponse) {
        // A null response prints as the word null.
        return "onNativeFail: " + code + "; " + message + "; " + (nativeResponse == null ? "null" : nativeResponse);
    }

    public static String describeNativeLoad(List list) {
        return "onNativeLoad: " + (list == null ? "null" : list.size());
    }

    public static String describeNoAd(int code, String message, NativeResponse nativeResponse) {
        return "onNoAd: " + code + "; " + message + "; " + (nativeResponse == null ? "null" : nativeResponse);
    }

}
