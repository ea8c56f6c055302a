// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;

/** Interstitial: loads and caches at once; showing exposes and closes it. */
public class ExpressInterstitialAd extends StandInAd {
    private final String placeId;
    private ExpressInterstitialListener listener;
    private boolean ready;

    public ExpressInterstitialAd(Context context, String placeId) { this.placeId = placeId; }

    public void setLoadListener(ExpressInterstitialListener listener) { this.listener = listener; }
    public void setBidFloor(int floor) { }
    public void setRequestParameters(RequestParameters parameters) { }
    public boolean isReady() { return ready; }

    /**
     * This stub loads and caches synchronously inside load, with no network request.
     */
    public void load() {
        if (placeId == null || placeId.isEmpty()) { listener.onNoAd(40001, "no place id"); return; }
        ready = true;
        listener.onADLoaded();
        listener.onAdCacheSuccess();
    }

    public void show(Activity activity) { show(); }

    /**
     * This stub displays nothing and does not check ready; the exposure and close callbacks fire
     * at once.
     */
    public void show() {
        ready = false;
        listener.onADExposed();
        listener.onAdClose();
    }

    public void destroy() { ready = false; }
}
