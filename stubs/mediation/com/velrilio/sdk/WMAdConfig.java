// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk;

public class WMAdConfig {
    private final String appId;
    private final WMCustomController customController;

    WMAdConfig(String appId, WMCustomController customController) {
        this.appId = appId;
        this.customController = customController;
    }

    public String getAppId() { return appId; }
    public WMCustomController getCustomController() { return customController; }

    public static class Builder {
        private String appId;
        private WMCustomController customController;
        public Builder appId(String appId) { this.appId = appId; return this; }
        public Builder customController(WMCustomController c) { customController = c; return this; }
        public WMAdConfig build() { return new WMAdConfig(appId, customController); }
    }
}
