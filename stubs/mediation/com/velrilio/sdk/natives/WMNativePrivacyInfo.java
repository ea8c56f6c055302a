// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.natives;

/** App facts a download ad must show. */
public class WMNativePrivacyInfo {
    public final String appName, version, packageName, developer, privacyUrl, permissions, permissionUrl, functionDescUrl;
    public final long size;

    public WMNativePrivacyInfo(String appName, String version, long size, String packageName, String developer,
                               String privacyUrl, String permissions, String permissionUrl, String functionDescUrl) {
        this.appName = appName;
        this.version = version;
        this.size = size;
        this.packageName = packageName;
        this.developer = developer;
        this.privacyUrl = privacyUrl;
        this.permissions = permissions;
        this.permissionUrl = permissionUrl;
        this.functionDescUrl = functionDescUrl;
    }
}
