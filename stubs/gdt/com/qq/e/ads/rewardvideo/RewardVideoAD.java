// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

/** Reward video: loads at once; showing plays it to the end, rewards and closes. */
public class RewardVideoAD extends LiteAbstractAD {
    private final String placementId;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String placementId, RewardVideoADListener listener, boolean volumeOn) {
        this(context, placementId, listener, volumeOn, null);
    }

    public RewardVideoAD(Context context, String placementId, RewardVideoADListener listener, boolean volumeOn, String token) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) { }
    public boolean hasShown() { return shown; }

    public void loadAD() {
        if (placementId == null || placementId.isEmpty()) { listener.onError(new AdError(5004, "no placement")); return; }
        loaded = true;
        listener.onADLoad();
        listener.onVideoCached();
    }

    /**
     * Plays, rewards and closes inside this call; the real SDK does so only as the user watches.
     */
    public void showAD(Activity activity) {
        shown = true;
        listener.onADShow();
        listener.onADExpose();
        listener.onVideoComplete();
        Map<String, Object> info = new HashMap<>();
        info.put("transId", getExtraInfo().get("request_id"));
        listener.onReward(info);
        listener.onADClose();
    }
}
