// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

import android.content.Context;

/** SDK start: init succeeds at once once an app id was given. */
public class BDAdConfig {
    private final String appsid;

    BDAdConfig(String appsid) { this.appsid = appsid; }

    public boolean init() { return appsid != null && !appsid.isEmpty(); }

    public static class Builder {
        private String appsid;
        public Builder setAppsid(String appsid) { this.appsid = appsid; return this; }
        /**
         * This stub ignores the context; only a non-empty app id makes init report success.
         */
        public BDAdConfig build(Context context) { return new BDAdConfig(appsid); }
    }
}
