// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk;

import android.content.Context;

/** SDK entry: settings the adapters read, and start, which reports success at once. */
public class WindMillAd {
    private static final WindMillAd INSTANCE = new WindMillAd();
    private WMAdConfig adConfig;
    private String userId;
    private boolean init, personalized, adult;

    public static WindMillAd sharedAds() { return INSTANCE; }

    public boolean startWithAppId(Context context, String appId, WMAdConfig config, WindMillAdInitListener listener) {
        adConfig = config;
        init = appId != null && !appId.isEmpty();
        if (init) listener.onInitSuccess(); else listener.onInitFailed(600100, "appId is empty");
        return init;
    }

    public boolean isInit() { return init; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setDebugEnable(boolean debug) { }
    public void setPersonalizedAdvertisingOn(boolean on) { personalized = on; }
    public boolean isPersonalizedAdvertisingOn() { return personalized; }
    public boolean isProgrammaticRecommendOn() { return personalized; }
    public boolean isProgrammaticRecommendSet() { return false; }
    public void setAdult(boolean adult) { this.adult = adult; }
    public boolean isAdult() { return adult; }
    public int getUserAge() { return 0; }
    public boolean isSupportMultiProcess() { return false; }
    public WMAdConfig getAdConfig() { return adConfig; }

    public interface WindMillAdInitListener {
        void onInitSuccess();
        void onInitFailed(int code, String message);
    }
}
