/*
 * Loads Baidu express feed ads for a native slot and reports them to loadListener, which comes
 * from NativeAdDelegate. Each load clears adDataList and asks BaiduNativeManager with default
 * request parameters; the callbacks then either wrap every response or report a failure. After a
 * load, the first wrapped item's ExpressResponse supplies the request id for the extras and
 * receives the bidding win and loss reports.
 */
package com.velrilio.baidu;

import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 百度模板信息流：每条 ExpressResponse 包装成 BdNativeExpressAdData。
 */
public class BdNativeAdExpress extends NativeAdDelegate implements BaiduNativeManager.ExpressAdListener {

    public BdNativeAdExpress(WMCustomNativeAdapter adapter, NativeAdLoadListener listener) {
        super(adapter, listener);
    }

    @Override
    public void loadAd(Context context, String placementId, Map<String, Object> info, Map<String, Object> localExtra) {
        // Clearing first means a reload never leaves items from the last load next to new ones.
        adDataList.clear();
        new BaiduNativeManager(context, placementId).loadExpressAd(new RequestParameters.Builder().build(), this);
    }

    @Override
    public void onNativeLoad(List<ExpressResponse> list) {
        // With no listener the result is dropped, and adDataList stays empty.
        if (loadListener == null) {
            return;
        }
        // Null or empty is treated as a failure: a copy of ERROR_ADN_LOAD gets internal code 143
        // and extra text before it is reported.
        if (list == null || list.isEmpty()) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": 加载回调的参数广告对象/列表为空");
            loadListener.onNativeAdFailToLoad(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        for (ExpressResponse response : list) {
            adDataList.add(new BdNativeExpressAdData(response));
        }
        // The ECPM level and price come from the first response only; three responses give three
        // items priced by the first.
        loadListener.onNativeAdLoadSuccess(adDataList, list.get(0).getECPMLevel(), list.get(0).getPECPM());
    }

    @Override
    public void onNoAd(int code, String message) {
        if (loadListener != null) {
            loadListener.onNativeAdFailToLoad(new WMAdapterError(code, message));
        }
    }

    /**
     * null until a load has added an item; the origin object is cast back to the ExpressResponse
     * that was wrapped.
     */
    private ExpressResponse first() {
        return adDataList.isEmpty() ? null : (ExpressResponse) adDataList.get(0).getOriginNativeAdData();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        ExpressResponse response = first();
        Object id = response == null ? null : response.getAdDataForKey("request_id");
        if (id == null) {
            return Collections.emptyMap();
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("request_id", id);
        return extra;
    }

    @Override
    public void win(String price, LinkedHashMap<String, Object> info) {
        // Win and loss are reported only after a successful load, so a bidding result that arrives
        // early is ignored.
        if (first() != null) AdapterProxy.win(first(), price, info);
    }

    @Override
    public void loss(String price, String reason, LinkedHashMap<String, Object> info) {
        if (first() != null) AdapterProxy.loss(first(), reason, info);
    }
}
