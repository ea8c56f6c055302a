// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.custom;

import java.util.List;

public abstract class WMCustomNativeAdapter extends WMCustomBaseAdapter {
    /** Set by the host from the dashboard; each network reads type and sub-type its own way. */
    public int nativeSubType = 1, nativeAdType;

    public abstract boolean isExpressRender();

    public int getNativeSubType() { return nativeSubType; }
    public int getNativeAdType() { return nativeAdType; }

    public void callLoadSuccess(List<WMCustomNativeAdData> ads) { report("callLoadSuccess", ads); }
}
