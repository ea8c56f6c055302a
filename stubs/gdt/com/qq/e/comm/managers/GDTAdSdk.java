// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.comm.managers;

import android.content.Context;

/** SDK entry: start succeeds once an app id was given. */
public final class GDTAdSdk {
    private static String appId;

    public static void initWithoutStart(Context context, String id) { appId = id; }

    public static void start(OnStartListener listener) {
        if (appId == null || appId.isEmpty()) listener.onStartFailed(new IllegalStateException("not initialized"));
        else listener.onStartSuccess();
    }

    public static Manager getGDTAdManger() { return new Manager(); }

    public interface OnStartListener {
        void onStartSuccess();
        void onStartFailed(Exception e);
    }

    public static final class Manager {
        public String getBuyerId(java.util.Map<String, Object> extra) { return "gdt-buyer-" + appId; }
        public String getSDKInfo(String placementId) { return "gdt-sdk-info-" + placementId; }
    }
}
