/*
 * Defines what each Baidu interstitial variant must provide so the caller can drive either variant
 * the same way: loading by placement id, a ready check, showing and release, the underlying
 * channel object and extras, and bidding results.
 */
package com.velrilio.baidu;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 百度插屏的一种实现（模板插屏或全屏视频），由 InterstitialAdAdapter 按子类型选用。
 */
public abstract class BaseInterstitialAdapter {

    public abstract void loadAd(Context context, String placementId, Map<String, Object> info, Map<String, Object> localExtra);

    public abstract boolean isReady();

    public abstract void showAd(Context context, HashMap<String, String> setting, Map<String, Object> extra);

    public abstract void destroy();

    public abstract Object getChannelObject();

    public abstract Map<String, Object> getMediaExtraOption();

    /**
     * Win and loss carry the info map that AdapterProxy.castBiddingInfo builds, and their
     * implementations are expected to pass it on to Baidu.
     */
    public abstract void win(String price, LinkedHashMap<String, Object> info);

    public abstract void loss(String reason, LinkedHashMap<String, Object> info);
}
