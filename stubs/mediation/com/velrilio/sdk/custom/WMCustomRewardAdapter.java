// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomRewardAdapter extends WMCustomBaseAdapter {
    /** Set by the host: the app's user id passed to server-side reward checks. */
    public String userId;

    public abstract void showAd(Activity activity, HashMap<String, String> strategy, Map<String, Object> extra);

    public Map<String, Object> getRewardExtraOption() { return null; }
    public String getUserId() { return userId; }

    public void callVideoAdShow() { report("callVideoAdShow"); }
    public void callVideoAdClick() { report("callVideoAdClick"); }
    public void callVideoAdClosed() { report("callVideoAdClosed"); }
    public void callVideoAdPlayComplete() { report("callVideoAdPlayComplete"); }
    public void callVideoAdSkipped() { report("callVideoAdSkipped"); }
    public void callVideoAdDownload() { report("callVideoAdDownload"); }
    public void callVideoAdPlayError(WMAdapterError error) { report("callVideoAdPlayError", error); }
    public void callVideoAdReward(boolean verified) { report("callVideoAdReward", verified); }
    public void callVideoAdRewardWithData(boolean verified, Map<String, Object> data) { report("callVideoAdRewardWithData", verified, data); }
}
