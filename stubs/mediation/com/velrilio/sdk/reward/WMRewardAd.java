// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.reward;

import android.content.Context;

import com.velrilio.sdk.WindMillError;

/** Reward video: loads, plays, verifies the reward and closes at once. */
public class WMRewardAd {
    /** How the stand-in viewer behaves: false closes the video before the reward is earned. */
    public static boolean watchToEnd = true;

    private final String placementId;
    private final String userId;

    public WMRewardAd(Context context, String placementId, String userId) {
        this.placementId = placementId;
        this.userId = userId;
    }

    public void loadAndShow(Listener listener) {
        if (placementId == null || placementId.isEmpty() || userId == null || userId.isEmpty()) {
            listener.onVideoAdLoadError(new WindMillError(600200, "no reward placement or user"));
            return;
        }
        listener.onVideoAdLoadSuccess(placementId);
        listener.onVideoAdPlayStart();
        if (watchToEnd) listener.onVideoRewarded(true);
        listener.onVideoAdClosed();
    }

    public interface Listener {
        void onVideoAdLoadSuccess(String placementId);
        void onVideoAdLoadError(WindMillError error);
        void onVideoAdPlayStart();
        void onVideoRewarded(boolean verified);
        void onVideoAdClosed();
    }
}
