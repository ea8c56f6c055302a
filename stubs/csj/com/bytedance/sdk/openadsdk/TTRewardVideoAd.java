// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

/** Reward video: plays to the end, grants the reward and closes at once. */
public class TTRewardVideoAd extends TTClientBidding {
    private final long expiresAt = SystemClock.elapsedRealtime() + 30 * 60 * 1000L;
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) { this.listener = listener; }
    public void setDownloadListener(TTAppDownloadListener listener) { }
    public long getExpirationTimestamp() { return expiresAt; }

    public void showRewardVideoAd(Activity activity) {
        if (listener == null) return;
        listener.onAdShow();
        listener.onVideoComplete();
        Bundle extra = new Bundle();
        extra.putString("transId", String.valueOf(getMediaExtraInfo().get("request_id")));
        listener.onRewardArrived(true, 0, extra);
        listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onVideoError();
        void onRewardVerify(boolean verify, int amount, String name, int code, String message);
        void onRewardArrived(boolean verify, int type, Bundle extra);
        void onSkippedVideo();
    }
}
