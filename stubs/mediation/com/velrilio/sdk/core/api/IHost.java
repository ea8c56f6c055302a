// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.core.api;

public interface IHost {
    Object v(int funId, Object... args);
}
