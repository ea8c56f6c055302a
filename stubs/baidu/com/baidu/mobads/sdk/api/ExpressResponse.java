// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** A template ad: render succeeds with its view and the ad counts as shown. */
public class ExpressResponse extends StandInAd {
    private final View view;
    private ExpressInteractionListener listener;

    ExpressResponse(Context context) { view = new View(context); }

    public View getExpressAdView() { return view; }
    public int getStyleType() { return 0; }
    public int getAdActionType() { return 1; }
    public void setInteractionListener(ExpressInteractionListener listener) { this.listener = listener; }
    public void setAdPrivacyListener(ExpressAdDownloadWindowListener listener) { }
    public void setAdDislikeListener(ExpressDislikeListener listener) { }
    public void setAdCloseListener(ExpressCloseListener listener) { }
    public void bindInteractionActivity(Activity activity) { }
    public void destroy() { }

    /**
     * Reports success at once with a fixed 320 by 180 size plus an exposure, and does nothing
     * without a listener; the Baidu SDK renders the template and reports its result later.
     */
    public void render() {
        if (listener == null) return;
        listener.onAdRenderSuccess(view, 320, 180);
        listener.onAdExposed();
    }

    public interface ExpressInteractionListener {
        void onAdClick();
        void onAdUnionClick();
        void onAdExposed();
        void onAdRenderSuccess(View view, float width, float height);
        void onAdRenderFail(View view, String reason, int code);
    }

    public interface ExpressAdDownloadWindowListener {
        void onADPermissionShow();
        void onADPermissionClose();
        void onADPrivacyClick();
        void onADFunctionClick();
        void adDownloadWindowShow();
        void adDownloadWindowClose();
    }

    public interface ExpressDislikeListener {
        void onDislikeWindowShow();
        void onDislikeItemClick(String reason);
        void onDislikeWindowClose();
    }

    public interface ExpressCloseListener {
        void onAdClose(ExpressResponse response);
    }
}
