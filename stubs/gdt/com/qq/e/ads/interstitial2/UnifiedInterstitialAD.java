// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/** Interstitial: loads and renders at once; showing opens, exposes and closes it. */
public class UnifiedInterstitialAD extends LiteAbstractAD {
    private final String placementId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String placementId, UnifiedInterstitialADListener listener, Map<String, Object> extra) {
        this(activity, placementId, listener, extra, null);
    }

    public UnifiedInterstitialAD(Activity activity, String placementId, UnifiedInterstitialADListener listener, Map<String, Object> extra, String token) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) { }
    public void setMinVideoDuration(int seconds) { }
    public void setMaxVideoDuration(int seconds) { }
    public void loadFullScreenAD() { loadAD(); }

    public void loadAD() {
        if (placementId == null || placementId.isEmpty()) { listener.onNoAD(new AdError(5004, "no placement")); return; }
        loaded = true;
        listener.onADReceive();
        listener.onVideoCached();
        listener.onRenderSuccess();
    }

    public void showFullScreenAD(Activity activity) { show(activity); }

    /**
     * Unlike GDT, which shows the ad and reports its close only when the user closes it, this
     * reports open, exposure and close within the one call.
     */
    public void show(Activity activity) {
        shown = true;
        listener.onADOpened();
        listener.onADExposure();
        listener.onADClosed();
    }

    public void close() { }
    public void destroy() { loaded = false; }
}
