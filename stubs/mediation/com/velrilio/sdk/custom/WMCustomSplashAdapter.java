// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.custom;

import android.view.ViewGroup;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.Map;

public abstract class WMCustomSplashAdapter extends WMCustomBaseAdapter {
    public abstract void showAd(ViewGroup container, Map<String, Object> extra);

    public void callSplashAdShow() { report("callSplashAdShow"); }
    public void callSplashAdClick() { report("callSplashAdClick"); }
    public void callSplashAdClosed() { report("callSplashAdClosed"); }
    public void callSplashAdSkipped() { report("callSplashAdSkipped"); }
    public void callSplashAdShowError(WMAdapterError error) { report("callSplashAdShowError", error); }
}
