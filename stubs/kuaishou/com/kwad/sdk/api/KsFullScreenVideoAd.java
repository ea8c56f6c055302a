// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.app.Activity;

/** Full-screen video: plays to the end and dismisses at once. */
public class KsFullScreenVideoAd extends StandInAd {
    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) { this.listener = listener; }

    /**
     * Start, end and dismiss fire within this call, with no playback.
     */
    public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
        if (listener == null) return;
        listener.onVideoPlayStart();
        listener.onVideoPlayEnd();
        listener.onPageDismiss();
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdClicked();
        void onPageDismiss();
        void onVideoPlayStart();
        void onVideoPlayEnd();
        void onSkippedVideo();
    }
}
