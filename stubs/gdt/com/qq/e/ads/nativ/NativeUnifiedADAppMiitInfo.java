// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads.nativ;

/** App facts of a download ad. */
public interface NativeUnifiedADAppMiitInfo {
    String getAppName();
    String getVersionName();
    long getPackageSizeBytes();
    String getAuthorName();
    String getPrivacyAgreement();
    String getPermissionsUrl();
    String getDescriptionUrl();
}
