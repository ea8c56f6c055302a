// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.host;

/** App-info provider of the SDK core; no core registers one in this build. */
public final class Athena {
    private static final Athena INSTANCE = new Athena();

    public static Athena getInstance() { return INSTANCE; }
    public IWindMillAdProvider getProvider() { return null; }
}
