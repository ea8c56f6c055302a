// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/** SDK entry: init and start succeed at once; the ad manager hands out the stand-in loader. */
public final class TTAdSdk {
    private static boolean ready;

    public static void init(Context context, TTAdConfig config) { }
    public static void start(Callback callback) { ready = true; callback.success(); }
    public static boolean isSdkReady() { return ready; }
    public static void updateAdConfig(TTAdConfig config) { }
    public static Manager getAdManager() { return new Manager(); }

    public interface Callback {
        void success();
        void fail(int code, String message);
    }

    public static final class Manager {
        public String getSDKVersion() { return "stand-in"; }
        public TTAdNative createAdNative(Context context) { return new StandInAdNative(context); }
        public String getBiddingToken(AdSlot slot, boolean server, int adType) { return "csj-token-" + slot.codeId; }
    }
}
