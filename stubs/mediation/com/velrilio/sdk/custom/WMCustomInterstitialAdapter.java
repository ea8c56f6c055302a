// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomInterstitialAdapter extends WMCustomBaseAdapter {
    /** Set by the host from the dashboard; -1 means unknown. */
    public int interstitialAdType;

    public abstract void showAd(Activity activity, HashMap<String, String> strategy, Map<String, Object> extra);

    public int getInterstitialAdType() { return interstitialAdType; }

    public void callVideoAdShow() { report("callVideoAdShow"); }
    public void callVideoAdClick() { report("callVideoAdClick"); }
    public void callVideoAdClosed() { report("callVideoAdClosed"); }
    public void callVideoAdPlayComplete() { report("callVideoAdPlayComplete"); }
    public void callVideoAdSkipped() { report("callVideoAdSkipped"); }
    public void callVideoAdDownload() { report("callVideoAdDownload"); }
    public void callVideoAdPlayError(WMAdapterError error) { report("callVideoAdPlayError", error); }
}
