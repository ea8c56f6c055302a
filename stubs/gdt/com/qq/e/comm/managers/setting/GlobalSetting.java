// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.comm.managers.setting;

import java.util.Map;

/** Privacy settings; the stand-in keeps no state. */
public final class GlobalSetting {
    public static void setPersonalizedState(int state) { }
    public static void setAgreeReadPrivacyInfo(Map<String, Boolean> info) { }
    public static void setEnableCollectAppInstallStatus(boolean enable) { }
    public static void setExtraUserData(Map<String, String> data) { }
}
