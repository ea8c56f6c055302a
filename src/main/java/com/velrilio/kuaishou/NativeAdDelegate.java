/*
 * Shared load flow of the Kuaishou native delegates. loadAd stores the context and starts the
 * subclass's SDK load; the subclass's callback then calls onLoaded, which rebuilds ads and
 * adDataList with one wrapper per ad and reports the first ad's eCPM. Bidding, request id and
 * channel object all use the first ad. destroy drops the listener and the context, so a later
 * result or error is not reported.
 */
package com.velrilio.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * <p>
 * 快手原生广告加载：每个子类加载一种快手原生广告（T），包装后交给 NativeAdAdapter
 */
public abstract class NativeAdDelegate<T> {

    public WMCustomNativeAdapter adapter;
    public NativeAdListener listener;
    /**
     * Same order and size as ads: the wrapper at each index wraps the SDK ad at that index.
     */
    public final List<WMCustomNativeAdData> adDataList = new ArrayList<>();
    public final List<T> ads = new ArrayList<>();
    /**
     * Set by loadAd before the load starts so that wrap can pass it to the wrappers; null after
     * destroy.
     */
    public Context context;

    public NativeAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    public void loadAd(KsScene.Builder builder, Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        this.context = context;
        load(builder.build(), serverExtra);
    }

    /** Starts the SDK load of this delegate's ad type. */
    public abstract void load(KsScene scene, Map<String, Object> serverExtra);

    /** Wraps one loaded ad for the mediation SDK. */
    public abstract WMCustomNativeAdData wrap(T ad);

    public abstract int ecpm(T ad);

    public abstract Map<String, Object> extraInfo(T ad);

    /** Passes the bidding outcome to the given ad. */
    public abstract AdapterProxy.BiddingCallback bidding(T ad);

    /** Bidding callback from the two calls of one SDK ad type (the SDK ad types share no parent). */
    public static AdapterProxy.BiddingCallback bidding(BiConsumer<Integer, AdExposureFailedReason> onLoss, BiConsumer<Long, Long> onWin) {
        return new AdapterProxy.BiddingCallback() {
            @Override
            public void onLoss(int reason, AdExposureFailedReason info) {
                onLoss.accept(reason, info);
            }

            @Override
            public void onWin(long winEcpm, long secondEcpm) {
                onWin.accept(winEcpm, secondEcpm);
            }
        };
    }

    /** Keeps and wraps the loaded ads, then reports them. */
    public void onLoaded(List<T> list) {
        ads.clear();
        adDataList.clear();
        if (list != null) {
            for (T ad : list) {
                ads.add(ad);
                adDataList.add(wrap(ad));
            }
        }
        // A null list counts as empty: the price is then 0 and reportLoaded sends the empty-result
        // error. With two ads of eCPM 800 and 500, the price is "800".
        reportLoaded(ads.isEmpty() ? 0 : ecpm(ads.get(0)));
    }

    public boolean isReady() {
        return !adDataList.isEmpty();
    }

    public Object getChannelObject() {
        // The SDK object behind the first wrapper, or null when nothing is loaded.
        return adDataList.isEmpty() ? null : adDataList.get(0).getOriginNativeAdData();
    }

    public Map<String, Object> getMediaExtraOption() {
        // The request id comes from the first ad's extra info; with no ads,
        // AdapterProxy.getRequestId receives null.
        return AdapterProxy.getRequestId(ads.isEmpty() ? null : extraInfo(ads.get(0)));
    }

    public void notifyBiddingResult(WMBidResult bidResult) {
        // With no ads the callback is null.
        AdapterProxy.notifyBiddingResult(bidResult, ads.isEmpty() ? null : bidding(ads.get(0)));
    }

    public void destroy() {
        // Wrappers are destroyed before both lists are cleared.
        for (WMCustomNativeAdData data : adDataList) {
            data.destroy();
        }
        adDataList.clear();
        listener = null;
        ads.clear();
        context = null;
    }

    public void onError(int code, String message) {
        // Reports nothing after destroy.
        if (listener != null) {
            listener.onNativeAdFailToLoad(new WMAdapterError(code, message));
        }
    }

    /** Reports the wrapped ads, or the empty-result error when there are none. */
    public void reportLoaded(int ecpm) {
        // The listener is null after destroy, so nothing is reported.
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
        // Passes the live adDataList, with the price as a decimal string.
        listener.onNativeAdLoadSuccess(adDataList, String.valueOf(ecpm));
    }

    public interface NativeAdListener {
        void onNativeAdFailToLoad(WMAdapterError error);

        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> list, String price);
    }
}
