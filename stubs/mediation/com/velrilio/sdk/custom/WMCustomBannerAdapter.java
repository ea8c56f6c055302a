// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.custom;

import android.view.View;

import com.velrilio.sdk.base.WMAdapterError;

public abstract class WMCustomBannerAdapter extends WMCustomBaseAdapter {
    public abstract View getBannerView();

    public void callBannerAdShow() { report("callBannerAdShow"); }
    public void callBannerAdClick() { report("callBannerAdClick"); }
    public void callBannerAdClosed() { report("callBannerAdClosed"); }
    public void callBannerAdShowError(WMAdapterError error) { report("callBannerAdShowError", error); }
}
