// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/** Draw video ad: once its view is on screen it counts as shown and played through. */
public class KsDrawAd extends StandInAd {
    private View view;
    private AdInteractionListener listener;

    public int getInteractionType() { return 2; }
    /** 1 = video. */
    public int getMaterialType() { return 1; }
    public void setAdInteractionListener(AdInteractionListener listener) { this.listener = listener; }
    public void setVideoSoundEnable(boolean enable) { }

    public View getDrawView(Context context) {
        if (view == null && context != null) {
            view = new View(context);
            // Reports show, play start and end on attach with no playback, unlike the real SDK.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                public void onViewAttachedToWindow(View v) {
                    if (listener == null) return;
                    listener.onAdShow();
                    listener.onVideoPlayStart();
                    listener.onVideoPlayEnd();
                }

                public void onViewDetachedFromWindow(View v) { }
            });
        }
        return view;
    }

    public interface AdInteractionListener {
        void onAdShow();
        void onAdClicked();
        void onVideoPlayStart();
        void onVideoPlayPause();
        void onVideoPlayResume();
        void onVideoPlayEnd();
        void onVideoPlayError();
    }
}
