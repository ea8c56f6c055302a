// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.core.api;

/** The SDK core behind the plugin host: set up with its host, then called by function id. */
public interface ICoreWrapper {
    void i(IHost host);
    Object v(int funId, Object... args);
}
