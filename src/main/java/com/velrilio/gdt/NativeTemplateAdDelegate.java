/*
 * Loads GDT template native ads and keeps one ExpressNativeAd per returned view in adDataList.
 * This object is the SDK listener both for loading and for each view's render, exposure, click and
 * close events. find routes those events by matching the view against the wrapped originals. A
 * destroy or a new load empties the list, and events for older views are then dropped.
 */
package com.velrilio.gdt;

import android.content.Context;

import app.nativead.ExpressNativeAd;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.List;
import java.util.Map;

/**
 * Template (express) GDT native ads, each wrapped as an ExpressNativeAd; the SDK's view events
 * are passed to the wrapper that owns the view.
 */
public class NativeTemplateAdDelegate extends NativeAdDelegate implements NativeExpressAD.NativeExpressADListener {

    /** Draw (full-screen feed) template ads rather than feed ones. */
    public final boolean drawAd;

    public NativeTemplateAdDelegate(WMCustomNativeAdapter adapter, NativeAdListener listener, boolean drawAd) {
        super(adapter, listener);
        this.drawAd = drawAd;
    }

    @Override
    public void loadAd(Context context, String placementId, Map<String, Object> customParams, Map<String, Object> localExtras) {
        LogFactory.getLogger().i("gdt.NativeTemplateAdDelegate", () -> "loadAd: " + placementId + "; draw: " + drawAd);
        // Cleared first so that onADLoaded's list and find only see this load's views.
        adDataList.clear();
        // A new SDK loader on each call, asking for the adapter's configured ad count.
        new NativeExpressAD(context, placementId, this).loadAD(adapter.getAdCount());
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> views) {
        // A null listener means the delegate was destroyed, so the result is ignored.
        if (listener == null) {
            return;
        }
        if (views == null || views.isEmpty()) {
            // A null or empty result is reported as the ADN load error with internal code 143, not
            // as a success with no ads.
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            listener.onNativeAdFailToLoad(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        for (NativeExpressADView view : views) {
            adDataList.add(new ExpressNativeAd(view));
        }
        // The price is the first view's eCPM, and the list passed is adDataList itself.
        listener.onNativeAdLoadSuccess(adDataList, views.get(0).getECPM());
    }

    @Override
    public void onNoAD(AdError adError) {
        if (listener != null) {
            // The extra code is parsed from the SDK message by AdapterProxy.extractErrorCode.
            listener.onNativeAdFailToLoad(new WMAdapterError(adError.getErrorCode(), AdapterProxy.extractErrorCode(adError.getErrorMsg()), adError.getErrorMsg()));
        }
    }

    @Override
    public void onRenderSuccess(NativeExpressADView view) {
        ExpressNativeAd ad = find(view);
        if (ad != null) ad.reportRenderSuccess();
    }

    @Override
    public void onRenderFail(NativeExpressADView view) {
        ExpressNativeAd ad = find(view);
        if (ad != null) ad.reportRenderFail();
    }

    @Override
    public void onADExposure(NativeExpressADView view) {
        ExpressNativeAd ad = find(view);
        if (ad != null) ad.reportShow();
    }

    @Override
    public void onADClicked(NativeExpressADView view) {
        ExpressNativeAd ad = find(view);
        if (ad != null) ad.reportClick();
    }

    @Override
    public void onADClosed(NativeExpressADView view) {
        ExpressNativeAd ad = find(view);
        if (ad != null) ad.reportDislike();
    }

    /**
     * Matches by identity against the wrapped SDK view. The cast holds because onADLoaded adds
     * only ExpressNativeAd here. Returns null for a view not in the current list.
     */
    private ExpressNativeAd find(NativeExpressADView view) {
        for (WMCustomNativeAdData data : adDataList) {
            if (data.getOriginNativeAdData() == view) {
                return (ExpressNativeAd) data;
            }
        }
        return null;
    }
}
