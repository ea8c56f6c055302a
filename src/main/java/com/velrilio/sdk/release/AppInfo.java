/*
 * Caches the host app's package name, SDK version, app id and app type in one shared instance,
 * filling each field lazily from the provider that Athena holds. Each getter asks the provider
 * only while its field is null or empty, so once a value is non-empty it is kept and later
 * provider changes are not seen. If no provider is set, the getter returns the current field,
 * which may be null, and tries again on the next call.
 */
package com.velrilio.sdk.release;

import android.text.TextUtils;

import com.velrilio.sdk.host.Athena;
import com.velrilio.sdk.host.IWindMillAdProvider;

public class AppInfo {
    public String packageName;
    public String sdkVersion;
    public String appId;
    public String appType;
    public AppInfo() {
    }

    public static final class InstanceHolder {
        public static final AppInfo INSTANCE = new AppInfo();

        public static AppInfo getInstance() {
            return INSTANCE;
        }
    }

    public static AppInfo getInstance() {
        return InstanceHolder.getInstance();
    }

    public String getAppId() {
        if (TextUtils.isEmpty(appId)) {

            IWindMillAdProvider provider = getProvider2();
            if (provider != null) {
                // If the provider returns null or an empty string, the field stays empty and the
                // provider is asked again on the next call.
                appId = provider.getAppId();
            }
        }
        return appId;
    }

    public String getAppType() {
        if (TextUtils.isEmpty(appType)) {

            IWindMillAdProvider provider = getProvider2();
            if (provider != null) {
                appType = provider.getAppType();
            }
        }
        return appType;
    }

    public final IWindMillAdProvider getProvider2() {

        return Athena.getInstance().getProvider();

    }

    public String getPackageName() {

        if (TextUtils.isEmpty(packageName)) {

            IWindMillAdProvider provider = getProvider2();
            if (provider != null) {
                packageName = provider.getPackageName();
            }
        }
        return packageName;
    }

    public String getSdkVersion() {
        if (TextUtils.isEmpty(sdkVersion)) {
            IWindMillAdProvider provider = getProvider2();
            if (provider != null) {
                sdkVersion = provider.getSdkVersion();
            }
        }
        return sdkVersion;
    }

}
