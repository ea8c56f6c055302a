// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

import android.content.Context;

/** Full-screen video: loads and caches at once; showing plays it to the end and closes. */
public class FullScreenVideoAd extends StandInAd {
    private final String placeId;
    private final FullScreenVideoAdListener listener;
    private boolean ready;

    public FullScreenVideoAd(Context context, String placeId, FullScreenVideoAdListener listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public void setBidFloor(int floor) { }
    public void setRequestParameters(RequestParameters parameters) { }
    public boolean isReady() { return ready; }

    public void load() {
        if (placeId == null || placeId.isEmpty()) { listener.onAdFailed("no place id"); return; }
        ready = true;
        listener.onAdLoaded();
        listener.onVideoDownloadSuccess();
    }

    public void show(Context context) {
        ready = false;
        listener.onAdShow();
        listener.playCompletion();
        listener.onAdClose(1f);
    }

    public interface FullScreenVideoAdListener {
        void onAdShow();
        void onAdClick();
        void onAdClose(float progress);
        void onAdFailed(String message);
        void onAdLoaded();
        void onAdSkip(float progress);
        void onVideoDownloadSuccess();
        void onVideoDownloadFailed();
        void playCompletion();
    }
}
