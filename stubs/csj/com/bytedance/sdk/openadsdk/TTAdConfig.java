// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    public void setData(String data) { }

    /**
     * Unlike the real builder, each setter here drops its value, and build returns an empty
     * config.
     */
    public static class Builder {
        public Builder appId(String appId) { return this; }
        public Builder appName(String appName) { return this; }
        public Builder setAgeGroup(int group) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder data(String data) { return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public Builder customController(TTCustomController controller) { return this; }
        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
