/*
 * Loads GDT self-render native ads and wraps each NativeUnifiedADData as a UnifiedNativeAd. loadAd
 * keeps the local extras, and onADLoaded later reads the autoplay and mute options from them for
 * every wrapper. It passes these together with the draw flag taken from the adapter's native sub
 * type.
 */
package com.velrilio.gdt;

import android.content.Context;

import app.nativead.UnifiedNativeAd;

import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.List;
import java.util.Map;

/**
 * Self-render GDT native ads, each wrapped as a UnifiedNativeAd.
 */
public class NativeUnifiedAdDelegate extends NativeAdDelegate implements NativeUnifiedAD.NativeADUnifiedListener {

    /**
     * Set by loadAd and read when the SDK calls back, so it is stored before the load starts.
     */
    public Map<String, Object> localExtras;

    public NativeUnifiedAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener) {
        super(adapter, listener);
    }

    @Override
    public void loadAd(Context context, String placementId, Map<String, Object> customParams, Map<String, Object> localExtras) {
        this.localExtras = localExtras;
        adDataList.clear();
        new NativeUnifiedAD(context, placementId, this).loadData(adapter.getAdCount());
    }

    @Override
    public void onADLoaded(List<NativeUnifiedADData> ads) {
        if (listener == null) {
            return;
        }
        // A null or empty result reports the load error with internal code 143 instead of success.
        if (ads == null || ads.isEmpty()) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            listener.onNativeAdFailToLoad(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        // 子类型 2 为 draw 信息流
        boolean drawAd = adapter.getNativeSubType() == 2;
        for (NativeUnifiedADData ad : ads) {
            adDataList.add(new UnifiedNativeAd(ad, drawAd, option("autoPlayPolicy"), option("autoPlayMuted"), option("detailPageMuted")));
        }
        // The price is taken from the first ad's eCPM.
        listener.onNativeAdLoadSuccess(adDataList, ads.get(0).getECPM());
    }

    @Override
    public void onNoAD(AdError adError) {
        if (listener != null) {
            listener.onNativeAdFailToLoad(new WMAdapterError(adError.getErrorCode(), AdapterProxy.extractErrorCode(adError.getErrorMsg()), adError.getErrorMsg()));
        }
    }

    /**
     * Returns the option only when it is a String: a missing map, a missing key, or a value such
     * as Integer 1 gives null.
     */
    private String option(String key) {
        Object value = localExtras == null ? null : localExtras.get(key);
        return value instanceof String ? (String) value : null;
    }
}
