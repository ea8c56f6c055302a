// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import java.util.Map;

/** App facts of a download ad. */
public interface ComplianceInfo {
    String getAppName();
    String getAppVersion();
    String getDeveloperName();
    String getPrivacyUrl();
    Map<String, String> getPermissionsMap();
    String getPermissionUrl();
    String getFunctionDescUrl();
}
