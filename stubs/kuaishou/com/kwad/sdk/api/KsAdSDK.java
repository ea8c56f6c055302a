// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.content.Context;

/** SDK entry: init succeeds at once; the load manager fills every request. */
public final class KsAdSDK {
    private static String appId;

    public static void init(Context context, SdkConfig config) { appId = config.appId; }
    public static boolean haseInit() { return appId != null; }
    public static String getAppId() { return appId; }
    public static String getSDKVersion() { return "stand-in"; }
    public static void setPersonalRecommend(boolean on) { }
    public static void setProgrammaticRecommend(boolean on) { }
    public static KsLoadManager getLoadManager() { return new KsLoadManager(); }
}
