// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Reward video: plays to the end, verifies the reward and dismisses at once. */
public class KsRewardVideoAd extends StandInAd {
    private RewardAdInteractionListener listener;
    private boolean shown;

    public boolean isAdEnable() { return !shown; }
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }

    public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
        shown = true;
        if (listener == null) return;
        listener.onVideoPlayStart();
        listener.onVideoPlayEnd();
        Map<String, Object> info = new HashMap<>(getMediaExtraInfo());
        listener.onRewardVerify(info);
        listener.onPageDismiss();
    }

    public interface RewardAdInteractionListener {
        void onAdClicked();
        void onPageDismiss();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayStart();
        void onVideoSkipToEnd(long playTime);
        void onVideoPlayEnd();
        void onRewardVerify();
        void onRewardVerify(Map<String, Object> info);
        void onRewardStepVerify(int stepType, int stepStatus);
        void onExtraRewardVerify(int rewardType);
    }
}
