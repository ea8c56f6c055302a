// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velrilio.sdk.WindMillError;

/** Splash ad: loads and shows at once in the container, then closes. */
public class WMSplashAd {
    private final Context context;
    private final String placementId;
    private final Listener listener;

    public WMSplashAd(Context context, String placementId, Listener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAdAndShow(ViewGroup container) {
        if (placementId == null || placementId.isEmpty() || container == null) {
            listener.onSplashAdFailToLoad(new WindMillError(600200, "no splash placement or container"), placementId);
            return;
        }
        View ad = new View(context);
        container.addView(ad);
        listener.onSplashAdSuccessPresent();
        container.removeView(ad);
        listener.onSplashClosed();
    }

    public interface Listener {
        void onSplashAdSuccessPresent();
        void onSplashAdFailToLoad(WindMillError error, String placementId);
        void onSplashClosed();
    }
}
