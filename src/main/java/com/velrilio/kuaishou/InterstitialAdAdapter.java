/*
 * Chooses and drives a delegate for KsAdSDK interstitials. loadAd normalises the placement id,
 * picks a video or page delegate from the interstitial sub-type and hands the load to it. The
 * delegate then holds the loaded ad, so readiness, channel object, media extras, bidding results
 * and showing are all forwarded to it when it exists. destroyAd releases the delegate, after which
 * isReady is false and showAd reports a not-ready error.
 */
package com.velrilio.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.WMBidResult;

import kuaishou.adapter.InterstitialAdDelegate;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 快手插屏广告类型包装器
 */

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter {

    public String placementId;
    /**
     * Created anew by each loadAd that reaches type selection; null before that and after
     * destroyAd.
     */
    public InterstitialAdDelegate adDelegate;

    @Override
    public void destroyAd() {
        if (adDelegate != null) {
            adDelegate.release();
            // Nulled after release so isReady, getChannelObject and showAd see no delegate.
            adDelegate = null;
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        return AdapterProxy.createBidToken(context, localExtra, serverExtra);
    }

    @Override
    public Object getChannelObject() {
        // Null until loadAd has created a delegate.
        if (adDelegate != null) {
            return adDelegate.getAdData();
        }
        return null;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (adDelegate != null) {
            return adDelegate.getExtras();
        }
        return super.getMediaExtraOption();
    }

    @Override
    public boolean isReady() {
        // Requires both a delegate and the delegate's own readiness.
        return adDelegate != null && adDelegate.isReady();
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // The cast throws if the value is not a String; that exception is caught below as a
            // load failure with internal code 142.
            placementId = (String) serverExtra.get("placementId");

            // 去掉代码位末尾的 L/l 后缀
            if (!TextUtils.isEmpty(placementId) && (placementId.endsWith("L") || placementId.endsWith("l"))) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }
            final int adType = getInterstitialAdType();
            LogFactory.getLogger().i("kuaishou.InterstitialAdAdapter", () -> loadAdMessage(adType));

            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }

            // Sub-type 1 uses the video delegate, 0 and 2 share the page delegate, and any other
            // value fails the load with internal code 144 without creating a delegate.
            if (adType == 1) {
                adDelegate = new InterstitialVideoAdDelegate(InterstitialAdAdapter.this);
            } else if (adType == 0 || adType == 2) {
                adDelegate = new InterstitialPageAdDelegate(InterstitialAdAdapter.this);
            } else {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(144);
                error.setMessage(error.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            // From here the delegate carries out the load with the trimmed id, e.g. "678L" arrives
            // as "678"; this method reports nothing more unless the call throws.
            adDelegate.loadAd(placementId, localExtra, serverExtra);
        } catch (Throwable e) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    private String loadAdMessage(int adType) {
        return "loadAd:" + placementId + "; " + adType;
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        try {
            LogFactory.getLogger().i("kuaishou.InterstitialAdAdapter", () -> biddingResultMessage(bidResult));
            // The result is dropped when no delegate exists or bidResult is null; exceptions are
            // printed only when the logger is in debug mode.
            if (adDelegate != null && bidResult != null) {
                adDelegate.receiveBidResult(bidResult);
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
    public void showAd(Activity activity, HashMap<String, String> infoHashMap, final Map<String, Object> serverExtra) {
        try {
            // Showing goes through isReady, so a missing or unready delegate yields
            // ERROR_ADN_NOT_READY instead of a call on null.
            if (isReady()) {
                adDelegate.showAd(activity, infoHashMap, serverExtra);
            } else {
                callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_NOT_READY.getErrorCode(), TBError.ERROR_ADN_NOT_READY.getMessage()));
            }
        } catch (Throwable e) {
            // A throw from the delegate becomes a play error with internal code 163; the exception
            // text is kept as the internal message, and the internal code as a string is the
            // second argument.
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

}
