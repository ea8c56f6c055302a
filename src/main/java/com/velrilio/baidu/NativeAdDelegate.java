/*
 * Base for one way of loading Baidu native ads: a subclass loads into adDataList and reports
 * through the NativeAdLoadListener, while isReady and destroyAd work on that same list. Bidding
 * outcomes reach the subclass through win and loss.
 */
package com.velrilio.baidu;

import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 百度原生广告的一种实现（模板或自渲染），由 NativeAdAdapter 按子类型选用。
 */
public abstract class NativeAdDelegate {

    protected WMCustomNativeAdapter adapter;
    protected NativeAdLoadListener loadListener;
    /**
     * Filled by the subclass; isReady is true while it holds at least one ad.
     */
    protected final List<WMCustomNativeAdData> adDataList = new ArrayList<>();

    public NativeAdDelegate(WMCustomNativeAdapter adapter, NativeAdLoadListener loadListener) {
        this.adapter = adapter;
        this.loadListener = loadListener;
    }

    public abstract void loadAd(Context context, String placementId, Map<String, Object> info, Map<String, Object> localExtra);

    public abstract Map<String, Object> getMediaExtraOption();

    public abstract void win(String price, LinkedHashMap<String, Object> info);

    public abstract void loss(String price, String reason, LinkedHashMap<String, Object> info);

    public boolean isReady() {
        return !adDataList.isEmpty();
    }

    /**
     * Destroys each wrapped ad, then empties the list, so isReady turns false.
     */
    public void destroyAd() {
        for (WMCustomNativeAdData data : adDataList) {
            data.destroy();
        }
        adDataList.clear();
    }

    public interface NativeAdLoadListener {
        void onNativeAdFailToLoad(WMAdapterError error);

        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> list, String ecpm, String cacheEcpm);
    }
}
