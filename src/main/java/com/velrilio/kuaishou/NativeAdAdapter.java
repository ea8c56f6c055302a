/*
 * Loads self-rendered native ads by picking a delegate for the placement's ad type and sub type,
 * then letting that delegate run the request. loadAd reads and normalizes the placement id, picks
 * the delegate, and fills a KsScene.Builder with the ad count, bid response and sensor settings
 * before passing it on. Every failure path ends in callLoadFail with its own internal code. The
 * delegate reports back through the NativeAdListener callbacks, which forward to callLoadSuccess
 * or callLoadFail. The adDelegate field is the shared state: readiness, channel object, extra
 * options, bidding results and destroy all go through it, so they only act on an ad after loadAd
 * has created one.
 */
package com.velrilio.kuaishou;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.NativeAdExtraData;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手原生样式广告类型包装器
 */
public class NativeAdAdapter extends WMCustomNativeAdapter implements NativeAdDelegate.NativeAdListener {

    /**
     * Holds the id after any trailing L or l is removed, so log messages show the same form that
     * is parsed into the builder.
     */
    public String placementId;
    /**
     * Stays null until loadAd finds a supported type pair, and destroyAd sets it back to null.
     */
    public NativeAdDelegate adDelegate;

    @Override
    public void destroyAd() {
        // Nulling the delegate after destroying it makes isReady return false and sends
        // getChannelObject and getMediaExtraOption back to the superclass defaults.
        super.destroyAd();
        if (adDelegate != null) {
            adDelegate.destroy();
            adDelegate = null;
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        return AdapterProxy.createBidToken(context, localExtra, serverExtra);
    }

    @Override
    public Object getChannelObject() {
        if (adDelegate != null) {
            return adDelegate.getChannelObject();
        }
        return super.getChannelObject();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (adDelegate != null) {
            return adDelegate.getMediaExtraOption();
        }
        return super.getMediaExtraOption();
    }

    @Override
    public boolean isExpressRender() {
        return false;
    }

    @Override
    public boolean isReady() {
        return adDelegate != null && adDelegate.isReady();
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // A missing placementId makes endsWith throw, so that case is reported through the
            // catch block with code 142 rather than 141.
            placementId = (String) serverExtra.get("placementId");
            // 去掉代码位末尾的 L/l 后缀
            if (placementId.endsWith("L") || placementId.endsWith("l")) {
                // For example "12345L" becomes "12345", while an id of just "L" becomes empty and
                // is rejected by the check below with code 141.
                placementId = placementId.substring(0, placementId.length() - 1);
            }
            final int subType = getNativeSubType();
            final int nativeAdType = getNativeAdType();
            LogFactory.getLogger().i("kuaishou.NativeAdAdapter", () -> loadAdMessage(subType, nativeAdType));

            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            // Type 0 with sub type 1 gets the feed delegate and type 0 with sub type 2 gets the
            // template delegate. Type 1 gets the draw delegate whatever its sub type. Any other
            // pair leaves adDelegate null.
            if (nativeAdType == 0) {
                if (subType == 1) {
                    adDelegate = new NativeFeedAdDelegate(NativeAdAdapter.this, NativeAdAdapter.this);
                } else if (subType == 2) {
                    adDelegate = new NativeTemplateAdDelegate(NativeAdAdapter.this, NativeAdAdapter.this);
                }
            } else if (nativeAdType == 1) {
                adDelegate = new NativeDrawAdDelegate(NativeAdAdapter.this, NativeAdAdapter.this);
            }

            // For example, type 0 with sub type 3 ends here with code 144, and no request is made.
            if (adDelegate == null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(144);
                error.setMessage(error.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            KsScene.Builder builder = new KsScene.Builder(NumberUtils.parseLong(placementId));
            // Bidding type 0 requests exactly one ad and hands over the string from
            // getHbResponseStr; any other type asks for getAdCount ads.
            if (getBiddingType() == 0) {
                builder.adNum(1);
                builder.setBidResponseV2(getHbResponseStr());
            } else {
                builder.adNum(getAdCount());
            }

            WMAdConfig wmAdConfig = WindMillAd.sharedAds().getAdConfig();
            // Sensor settings are set only when both a config and a custom controller exist;
            // otherwise the builder keeps its defaults.
            if (wmAdConfig != null && wmAdConfig.getCustomController() != null) {
                WMCustomController customController = wmAdConfig.getCustomController();
                boolean isCanUseSensor = customController.isCanUseSensor();
                LogFactory.getDebugger().d("kuaishou.NativeAdAdapter", () -> sensorStatusMessage(customController));
                // When sensors are not allowed, the sensor type is set to -1 and shake is turned
                // off through the extra data. When they are allowed, only shake is set explicitly.
                if (!isCanUseSensor) {
                    builder.setSensorType(-1);
                }
                NativeAdExtraData nativeAdExtraData = new NativeAdExtraData();
                nativeAdExtraData.setEnableShake(isCanUseSensor);
                builder.setNativeAdExtraData(nativeAdExtraData);
            }

            // From here the delegate owns the request and answers later through
            // onNativeAdLoadSuccess or onNativeAdFailToLoad on this adapter.
            adDelegate.loadAd(builder, context, localExtra, serverExtra);
        } catch (Throwable e) {
            // Any throwable from id handling, delegate creation or builder setup becomes a load
            // failure with code 142 and the exception message appended.
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    private String loadAdMessage(int subType, int nativeAdType) {
        return "loadAd: " + placementId + "; " + subType + "; " + nativeAdType;
    }

    private static String sensorStatusMessage(WMCustomController customController) {
        return "setSensorStatus: " + customController.isCanUseSensor();
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        try {
            LogFactory.getLogger().i("kuaishou.NativeAdAdapter", () -> biddingResultMessage(bidResult));
            // Results that arrive before a delegate exists, and null results, are dropped.
            // Exceptions are swallowed, and their stack traces are printed only in debug mode.
            if (adDelegate != null && bidResult != null) {
                adDelegate.notifyBiddingResult(bidResult);
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    private static String biddingResultMessage(WMBidResult bidResult) {
        return "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm;
    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError error) {
        LogFactory.getLogger().i("kuaishou.NativeAdAdapter", () -> failToLoadMessage(error));
        callLoadFail(error);
    }

    private static String failToLoadMessage(WMAdapterError error) {
        return "onNativeAdFailToLoad:" + error;
    }

    @Override
    public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> nativeAdDataList, String price) {
        LogFactory.getLogger().i("kuaishou.NativeAdAdapter", () -> loadSuccessMessage(price));
        // Only bidding type 1 reports the delegate's price string as a BidPrice, and it does so
        // before the ad list is delivered.
        if (getBiddingType() == 1) {
            callLoadBiddingSuccess(new BidPrice(price));
        }
        callLoadSuccess(nativeAdDataList);
    }

    public static String loadSuccessMessage(String price) {
        return "onNativeAdLoadSuccess: " + price;
    }
}
