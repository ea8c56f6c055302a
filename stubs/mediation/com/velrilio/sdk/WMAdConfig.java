// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk;

/** SDK start settings; the app sets only its app id and no privacy controller. */
public class WMAdConfig {
    private final String appId;

    WMAdConfig(String appId) { this.appId = appId; }

    public WMCustomController getCustomController() { return null; }

    public static class Builder {
        private String appId;
        public Builder appId(String appId) { this.appId = appId; return this; }
        public WMAdConfig build() { return new WMAdConfig(appId); }
    }
}
