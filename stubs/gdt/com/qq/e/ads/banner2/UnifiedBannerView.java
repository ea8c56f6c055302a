// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Banner view: receives its ad at once and counts as shown. */
public class UnifiedBannerView extends FrameLayout {
    private final String placementId;
    private final UnifiedBannerADListener listener;
    private final Map<String, Object> extraInfo = new HashMap<>();
    private boolean loaded;

    public UnifiedBannerView(Activity activity, String placementId, UnifiedBannerADListener listener) {
        this(activity, placementId, listener, null, null);
    }

    /**
     * The extra map and token are ignored here.
     */
    public UnifiedBannerView(Activity activity, String placementId, UnifiedBannerADListener listener, Map<String, Object> extra, String token) {
        super(activity);
        this.placementId = placementId;
        this.listener = listener;
        extraInfo.put("request_id", UUID.randomUUID().toString());
    }

    /**
     * Unlike GDT, which fetches the ad over the network and reports exposure only once the banner
     * is on screen, this reports receive and exposure synchronously inside the call.
     */
    public void loadAD() {
        if (placementId == null || placementId.isEmpty()) { listener.onNoAD(new AdError(5004, "no placement")); return; }
        loaded = true;
        listener.onADReceive();
        listener.onADExposure();
    }

    public boolean isValid() { return loaded; }
    public Map<String, Object> getExtraInfo() { return extraInfo; }
    public int getECPM() { return 100; }
    public void setRefresh(int seconds) { }
    public void setLoadAdParams(LoadAdParams params) { }
    public void setDownloadConfirmListener(DownloadConfirmListener listener) { }
    public void sendWinNotification(Map<String, Object> info) { }
    public void sendLossNotification(Map<String, Object> info) { }
    public void destroy() { loaded = false; }
}
