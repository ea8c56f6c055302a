// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.host;

/** Installed SDK plugins by alias; none are installed in this build. */
public final class PluginManager {
    public Object getPlugin(String alias) { return null; }

    public static final class PluginManagerHolder {
        private static final PluginManager INSTANCE = new PluginManager();
        public static PluginManager getInstance() { return INSTANCE; }
    }
}
