/*
 * Base of the GDT native loaders: a subclass fills adDataList from an SDK callback and reports to
 * the listener, and NativeAdAdapter reads readiness and the list from here. destroy clears the
 * list and the listener, and the subclass callbacks check the listener, so a load that finishes
 * later reports nothing.
 */
package com.velrilio.gdt;

import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads one kind of GDT native ad for NativeAdAdapter and holds the wrapped results until destroy.
 */
public abstract class NativeAdDelegate {

    public WMCustomNativeAdapter adapter;
    public NativeAdListener listener;
    public final List<WMCustomNativeAdData> adDataList = new ArrayList<>();

    public NativeAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        this.adapter = adapter;
        this.listener = listener;
    }

    public abstract void loadAd(Context context, String placementId, Map<String, Object> customParams, Map<String, Object> localExtras);

    public boolean isReady() {
        return !adDataList.isEmpty();
    }

    public Map<String, Object> getMediaExtraOption() {
        return null;
    }

    /**
     * Returns the live list, not a copy, so a later load or destroy changes what the caller holds.
     */
    public List<WMCustomNativeAdData> getNativeAdDataList() {
        return adDataList;
    }

    public void destroy() {
        for (WMCustomNativeAdData data : adDataList) {
            data.destroy();
        }
        adDataList.clear();
        listener = null;
    }

    public interface NativeAdListener {
        void onNativeAdFailToLoad(WMAdapterError error);

        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> list, Object price);
    }
}
