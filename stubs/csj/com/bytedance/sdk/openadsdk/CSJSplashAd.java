// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Splash ad: shown in the container at once, then closed. */
public class CSJSplashAd extends TTClientBidding {
    private final View view;
    private SplashAdListener listener;

    CSJSplashAd(Context context) { view = new View(context); }

    public void setSplashAdListener(SplashAdListener listener) { this.listener = listener; }
    public void setDownloadListener(TTAppDownloadListener listener) { }
    public View getSplashView() { return view; }

    /**
     * The view leaves at once; the real splash stays up until closed.
     */
    public void showSplashView(ViewGroup container) {
        container.addView(view);
        if (listener != null) listener.onSplashAdShow(this);
        container.removeView(view);
        if (listener != null) listener.onSplashAdClose(this, 1);
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);
        void onSplashAdClick(CSJSplashAd ad);
        void onSplashAdClose(CSJSplashAd ad, int type);
    }
}
