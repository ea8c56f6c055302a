package com.velrilio.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsScene;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 快手原生广告加载：每个子类加载一种快手原生广告，包装后交给 NativeAdAdapter
 */
public abstract class NativeAdDelegate {

    public WMCustomNativeAdapter adapter;
    public NativeAdListener listener;
    public final List<WMCustomNativeAdData> adDataList = new ArrayList<>();

    public NativeAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    public abstract void loadAd(KsScene.Builder builder, Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra);

    /** Request info of the first loaded ad, or null before a load. */
    public abstract Map<String, Object> firstAdExtra();

    /** Passes the bidding outcome to the first loaded ad, or null before a load. */
    public abstract AdapterProxy.BiddingCallback firstAdBidding();

    public boolean isReady() {
        return !adDataList.isEmpty();
    }

    public Object getChannelObject() {
        return adDataList.isEmpty() ? null : adDataList.get(0).getOriginNativeAdData();
    }

    public Map<String, Object> getMediaExtraOption() {
        return AdapterProxy.getRequestId(firstAdExtra());
    }

    public void notifyBiddingResult(WMBidResult bidResult) {
        AdapterProxy.notifyBiddingResult(bidResult, firstAdBidding());
    }

    public void destroy() {
        for (WMCustomNativeAdData data : adDataList) {
            data.destroy();
        }
        adDataList.clear();
        listener = null;
    }

    public void onError(int code, String message) {
        if (listener != null) {
            listener.onNativeAdFailToLoad(new WMAdapterError(code, message));
        }
    }

    /** Reports the wrapped ads, or the empty-result error when there are none. */
    public void reportLoaded(int ecpm) {
        if (listener == null) {
            return;
        }
        if (adDataList.isEmpty()) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            listener.onNativeAdFailToLoad(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        listener.onNativeAdLoadSuccess(adDataList, String.valueOf(ecpm));
    }

    public interface NativeAdListener {
        void onNativeAdFailToLoad(WMAdapterError error);

        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> list, String price);
    }
}
