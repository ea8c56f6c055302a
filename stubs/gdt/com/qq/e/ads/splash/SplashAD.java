// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.comm.util.AdError;

/** Splash ad: fetched on the next main-loop turn; shown in the container, then dismissed. */
public class SplashAD extends LiteAbstractAD {
    private final Context context;
    private final String placementId;
    private final SplashADListener listener;

    public SplashAD(Context context, String placementId, SplashADListener listener, int fetchDelay) {
        this(context, placementId, listener, fetchDelay, null);
    }

    public SplashAD(Context context, String placementId, SplashADListener listener, int fetchDelay, String token) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        if (placementId == null || placementId.isEmpty()) { listener.onNoAD(new AdError(5004, "no placement")); return; }
        loaded = true;
        // 加载结果异步回调（主线程下一轮）
        new Handler(Looper.getMainLooper()).post(() -> listener.onADLoaded(SystemClock.elapsedRealtime() + 30 * 60 * 1000L));
    }

    /**
     * The view is added and removed within this call, so nothing stays on screen, unlike a real
     * splash.
     */
    public void showAd(ViewGroup container) {
        shown = true;
        View ad = new View(context);
        container.addView(ad);
        listener.onADPresent();
        listener.onADExposure();
        container.removeView(ad);
        listener.onADDismissed();
    }
}
