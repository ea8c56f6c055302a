// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.host;

public interface IWindMillAdProvider {
    String getAppId();
    String getAppType();
    String getPackageName();
    String getSdkVersion();
}
