// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.common.registry;

public interface IHub {
    <T> T getOrDefault(Class<T> key, T defaultValue);
    <T> void register(Class<T> key, T service);
}
