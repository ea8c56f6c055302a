/*
 * Serves native ads through the WMCustomNativeAdapter contract. It picks a NativeAdDelegate from
 * the native ad type and subtype and hands it the load. The delegate reports back through the
 * NativeAdListener methods, which are passed on as a load failure, or as an optional bid price
 * followed by load success. Readiness, extra media options and teardown all go to the current
 * adHandler. Bidding results are sent for each loaded item backed by a NativeUnifiedADData.
 */
package com.velrilio.gdt;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.List;
import java.util.Map;

public class NativeAdAdapter extends WMCustomNativeAdapter implements NativeAdDelegate.NativeAdListener {
    
    private final static String TAG = "gdt.NativeAdAdapter";
    
    /**
     * Set by loadAd and cleared by destroyAd; this adapter passes itself to the delegate both as
     * its adapter and as its listener.
     */
    public NativeAdDelegate adHandler;
    public String placementId;
    
    @Override
    public boolean isExpressRender() {
        return false;
    }
    
    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Falls back to super only when no delegate exists.
        if (adHandler != null) {
            return adHandler.getMediaExtraOption();
        }
        return super.getMediaExtraOption();
    }
    
    @Override
    public boolean isReady() {
        return adHandler != null && adHandler.isReady();
    }
    
    private String describeLoad(int nativeSubType, int nativeAdType) {
        return "loadAd: " + placementId + "; " + nativeSubType + "; " + nativeAdType;
    }
    
    private static String describeBiddingResult(WMBidResult result) {
        return "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm;
    }
    
    private static String describeLoadFail(WMAdapterError error) {
        return "onNativeAdFailToLoad: " + error;
    }
    
    private static String describeLoadSuccess(Object cps) {
        return "onNativeAdLoadSuccess: " + cps;
    }
    
    @Override
    public void loadAd(Context context, Map<String, Object> customParams, Map<String, Object> localExtras) {
        try {
            placementId = (String) localExtras.get("placementId");
            // Read once before the checks, so the log line and the delegate choice use the same
            // values.
            final int subType = getNativeSubType();
            final int adType = getNativeAdType();
            LogFactory.getLogger().i(TAG, () -> describeLoad(subType, adType));
            
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            
            // Type 0 uses NativeUnifiedAdDelegate. Type 1 uses NativeTemplateAdDelegate, with true
            // for subtype 2 and false for subtype 1. Any other pairing leaves adHandler null and
            // fails below with internal code 144.
            if (adType == 0) {
                adHandler = new NativeUnifiedAdDelegate(this, this);
            } else if (adType == 1) {
                if (subType == 2) {
                    adHandler = new NativeTemplateAdDelegate(this, this, true);
                } else if (subType == 1) {
                    adHandler = new NativeTemplateAdDelegate(this, this, false);
                }
            }
            if (adHandler == null) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(144);
                error.setMessage(error.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            
            // The outcome arrives later through onNativeAdFailToLoad or onNativeAdLoadSuccess.
            adHandler.loadAd(context, placementId, customParams, localExtras);
            
        } catch (Throwable throwable) {
            // Anything thrown while setting up the load becomes a load failure with internal code
            // 142 instead of escaping.
            if (LogFactory.getLogger().isDebug()) {
                throwable.printStackTrace();
            }
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }
    
    @Override
    public void notifyBiddingResult(WMBidResult result) {
        LogFactory.getLogger().i(TAG, () -> describeBiddingResult(result));
        try {
            if (adHandler != null) {
                // Only items whose origin data is a NativeUnifiedADData get the result. Any
                // exception here, such as a failed cast, is caught and only printed in debug mode.
                List<WMCustomNativeAdData> customNativeAdDataList = (List<WMCustomNativeAdData>) adHandler.getNativeAdDataList();
                for (WMCustomNativeAdData nativeAdData : customNativeAdDataList) {
                    Object ad = nativeAdData.getOriginNativeAdData();
                    if (ad instanceof NativeUnifiedADData) {
                        AdapterProxy.notifyNativeBiddingResult(result, (NativeUnifiedADData) ad, this);
                    }
                }
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void destroyAd() {
        // The delegate is destroyed and dropped after super, so isReady then returns false and
        // getMediaExtraOption falls back to super.
        super.destroyAd();
        if (adHandler != null) {
            adHandler.destroy();
            adHandler = null;
        }
    }
    
    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> remoteExtras) {
        return AdapterProxy.buildBuyerInfo(context, localExtras, remoteExtras);
    }
    
    @Override
    public void onNativeAdFailToLoad(WMAdapterError adapterError) {
        LogFactory.getLogger().i(TAG, () -> describeLoadFail(adapterError));
        callLoadFail(adapterError);
    }
    
    @Override
    public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> list, Object cps) {
        LogFactory.getLogger().i(TAG, () -> describeLoadSuccess(cps));
        // For bidding type 1 the price is the text of cps: 350 becomes BidPrice("350"), and a null
        // cps becomes "null". The bid success is always reported before callLoadSuccess.
        if (getBiddingType() == 1) {
            BidPrice bidPrice = new BidPrice(String.valueOf(cps));
            callLoadBiddingSuccess(bidPrice);
        }
        callLoadSuccess(list);
    }
}
