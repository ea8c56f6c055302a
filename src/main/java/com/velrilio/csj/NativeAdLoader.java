/*
 * Base class for the native ad loaders. It holds the adapter, the listener and the ads list, which
 * a subclass clears in loadAds and fills in its SDK load callback. It also declares the bidding
 * win and loss hooks that each subclass forwards to its loaded ad.
 */
package com.velrilio.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class NativeAdLoader {
    public WMCustomNativeAdapter adapter;
    /**
     * getAds returns this same list, so callers see later clears and appends made through it.
     */
    public List<WMCustomNativeAdData> ads = new ArrayList<>();
    public NativeAdListener listener;

    public NativeAdLoader(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    /**
     * Nulling the listener means SDK callbacks that arrive after release skip notification,
     * because subclasses check listener for null first.
     */
    public void release() {
        if (listener != null) {
            listener = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        ads.clear();
    }

    public List<WMCustomNativeAdData> getAds() {
        return ads;
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean supportsBidding() {
        return false;
    }

    public abstract void notifyLoss(double win_price, String loss_reason, String channel);

    public abstract void notifyWin(double second_price);

    public boolean hasAds() {
        return !ads.isEmpty();
    }

    public abstract void loadAds(AdSlot.Builder builder, TTAdNative adNative, Context context, Map adInfo, Map extra);

    public interface NativeAdListener {
        void onNativeAdFailToLoad(WMAdapterError error);

        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> nativeAdList, Object price);
    }
}
