// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** Template ad: render reports success with its view and the ad counts as shown. */
public class TTNativeExpressAd extends TTClientBidding {
    private final View view;
    private ExpressAdInteractionListener listener;

    TTNativeExpressAd(Context context) { view = new View(context); }

    public View getExpressAdView() { return view; }
    public int getInteractionType() { return 3; }
    public int getImageMode() { return 3; }
    public void setCanInterruptVideoPlay(boolean can) { }
    public void setVideoAdListener(ExpressVideoAdListener listener) { }
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) { }
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) { this.listener = listener; }
    public void setDownloadListener(TTAppDownloadListener listener) { }

    /**
     * Unlike the real SDK, which renders the template asynchronously and reports a show once the
     * view is on screen, this reports a fixed 320 by 180 size and the show at once.
     */
    public void render() {
        if (listener == null) return;
        listener.onRenderSuccess(view, 320, 180);
        listener.onAdShow(view, getInteractionType());
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onRenderFail(View view, String message, int code);
        void onRenderSuccess(View view, float width, float height);
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();
        void onVideoError(int code, int extra);
        void onVideoAdStartPlay();
        void onVideoAdPaused();
        void onVideoAdContinuePlay();
        void onProgressUpdate(long current, long duration);
        void onVideoAdComplete();
        void onClickRetry();
    }
}
