// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

/** SDK-wide settings. */
public final class AdSettings {
    private static boolean personalAds;

    /**
     * This stub returns a fixed string, not a real SDK version number.
     */
    public static String getSDKVersion() { return "stand-in"; }
    public static void setPersonalAds(boolean on) { personalAds = on; }
}
