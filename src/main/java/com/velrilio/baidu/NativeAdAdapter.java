/*
 * Loads Baidu native ads by reading the placementId and creating a NativeAdDelegate from the
 * native subtype and render type, with this adapter passed in as its load listener. The delegate
 * reports back through onNativeAdLoadSuccess or onNativeAdFailToLoad, and those calls become the
 * base class's load callbacks. For bidding placements, a bid price is reported before load
 * success. Bidding outcomes, media options and destroy are delegated to whichever delegate is
 * held.
 */
package com.velrilio.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class  NativeAdAdapter extends WMCustomNativeAdapter implements NativeAdDelegate.NativeAdLoadListener {

    /**
     * Replaced on every loadAd from serverExtra "placementId".
     */
    public String placementId;
    /**
     * Set only by a supported subtype and render-type pair in loadAd; isReady is false while it is
     * null.
     */
    public NativeAdDelegate adDelegate;


    private String describeLoad(int nativeSubType, int nativeAdType) {
        return "loadAd: " + placementId + "; " + nativeSubType + "; " + nativeAdType;
    }
    private static String describeBidResult(WMBidResult bidResult) {
        return "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm;
    }
    private static String describeBiddingInfo(LinkedHashMap bidding) {
        return "notifyBiddingResult info: " + bidding;
    }
    public static String describeFailToLoad(WMAdapterError adapterError) {
        return "onNativeAdFailToLoad:" + adapterError;
    }
    public static String describeLoadSuccess(String ecpm, String s) {
        return "onNativeAdLoadSuccess: " + ecpm + ":"+ s;
    }

    @Override
    public boolean isReady() {
        return adDelegate != null && adDelegate.isReady();
    }

    @Override
    public void loadAd(Context activity, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            placementId = (String) serverExtra.get("placementId");
            // Both values come from the base class and together pick the delegate below.
            int nativeSubType = getNativeSubType();
            int nativeAdType = getNativeAdType();
            LogFactory.getLogger().i("baidu.NativeAdAdapter", () -> describeLoad(nativeSubType, nativeAdType));
            // A null or empty placement fails the load with internal code 141 before any delegate
            // is created.
            if (TextUtils.isEmpty(placementId)) {
                TBError tmpError = TBError.ERROR_ADN_LOAD.copy();
                tmpError.setInternalCode(141);
                tmpError.setMessage(tmpError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tmpError.getErrorCode(), tmpError.getExtraErrorCode(), tmpError.getMessage()));
                return;
            }
            // 通过不同广告子类型，生成广告实现类
            switch (nativeSubType) {
                // Subtype 1 with type 0 gives the express delegate and with type 1 the unified
                // one; subtype 2 supports only type 1, using the unified delegate with the extra
                // flag set.
                case 1:
                    if (nativeAdType == 0) { // 模板渲染广告
                        adDelegate = new BdNativeAdExpress(this,this);
                    } else if (nativeAdType == 1) { // 自渲染广告
                        adDelegate = new BdNativeAdUnified(this,this);
                    }
                    break;
                case 2:
                    if (nativeAdType == 1) { // 自渲染广告
                        adDelegate = new BdNativeAdUnified(this,this, true);
                    }
                    break;
                default:
                    break;
            }
            // 判断生成的adDelegate是否支持传入的参数，不支持报错
            if (adDelegate == null) {
                TBError tmpError = TBError.ERROR_ADN_LOAD.copy();
                tmpError.setInternalCode(144);
                tmpError.setMessage(tmpError.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(tmpError.getErrorCode(), tmpError.getExtraErrorCode(), tmpError.getMessage()));
                return;
            }
            // 执行实现类对象的 loadAd 方法（加载广告错误抛出异常处理）
            adDelegate.loadAd(activity, placementId, localExtra, serverExtra);
        } catch (Throwable t) {
            if (LogFactory.getLogger().isDebug()) {
                t.printStackTrace();
            }
            TBError tmpError = TBError.ERROR_ADN_LOAD.copy();
            tmpError.setInternalCode(142);
            tmpError.setMessage(tmpError.getMessage() + ": 调用三方 load 方法异常崩溃: " +
                    t.getMessage());
            callLoadFail(new WMAdapterError(tmpError.getErrorCode(), tmpError.getExtraErrorCode(), tmpError.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(final WMBidResult bidResult) {
        try {
            LogFactory.getLogger().i("baidu.NativeAdAdapter", () -> describeBidResult(bidResult));
            // Calls with no delegate or a null result are ignored; String.valueOf turns a missing
            // map entry into the text "null".
            if (adDelegate != null && bidResult != null) {
                //参与出价注入价格信息，并向广告平台上报本次处理竞价结果
                final LinkedHashMap bidding = AdapterProxy.castBiddingInfo(bidResult);

                LogFactory.getLogger().d("baidu.NativeAdAdapter", () -> describeBiddingInfo(bidding));
                if (bidResult.isWin) {
                    adDelegate.win(String.valueOf(bidding.get("ecpm")), bidding);
                } else {
                    // A loss passes the "ecpm" entry along with the "reason" entry.
                    adDelegate.loss(String.valueOf(bidding.get("ecpm")), String.valueOf(bidding.get("reason")), bidding);
                }
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isExpressRender() {
        // Returns false whichever delegate was chosen.
        return false;
    }


    @Override
    public Map<String, Object> getMediaExtraOption() {
        // 优先取内部加载的广告位情况，也可展示sdk内广告位情况
        if (adDelegate != null) {
            // Before any delegate exists, the base class options are returned instead.
            return adDelegate.getMediaExtraOption();
        }
        return super.getMediaExtraOption();
    }

    @Override
    public void onNativeAdFailToLoad(WMAdapterError adapterError) {
        LogFactory.getLogger().i("baidu.NativeAdAdapter", () -> describeFailToLoad(adapterError));
        // The delegate's error is passed on unchanged.
        this.callLoadFail(adapterError);
    }


    @Override
    public void onNativeAdLoadSuccess(List<WMCustomNativeAdData> dataList, String ecpm, String s) {
        LogFactory.getLogger().i("baidu.NativeAdAdapter", () -> describeLoadSuccess(ecpm, s));
        // With bidding type 1, an empty or null ecpm is sent as "0", e.g. ecpm "" gives
        // BidPrice("0", null, s), and the price is reported before load success.
        if (getBiddingType() == 1) {
            String price = TextUtils.isEmpty(ecpm) ? "0" : ecpm;
            // 竞价广告位使用
            callLoadBiddingSuccess(new BidPrice(price, null, s));
        }
        // 回调加载广告成功
        callLoadSuccess(dataList);
    }

    @Override
    public void destroyAd() {
        super.destroyAd();
        if (adDelegate != null) { // 释放资源
            // Only releases the delegate; the field keeps its reference.
            adDelegate.destroyAd();
        }
    }
}
