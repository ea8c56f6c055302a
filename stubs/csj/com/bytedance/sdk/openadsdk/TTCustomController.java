// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

import java.util.Map;

/** Privacy switches an app may override; every permission is refused by default. */
public abstract class TTCustomController {
    public boolean isCanUseLocation() { return false; }
    public LocationProvider getTTLocation() { return null; }
    public boolean isCanUsePhoneState() { return false; }
    public String getDevOaid() { return null; }
    public boolean isCanUseWriteExternal() { return false; }
    public String getAndroidId() { return null; }
    public boolean isCanUseWifiState() { return false; }
    public boolean alist() { return false; }
    public boolean isCanUseAndroidId() { return false; }
    public IMediationPrivacyConfig getMediationPrivacyConfig() { return null; }
    public boolean isCanUsePermissionRecordAudio() { return false; }
    public Map<String, Object> userPrivacyConfig() { return null; }
}
