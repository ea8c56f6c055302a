// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

public class TTLocation implements LocationProvider {
    public final double latitude, longitude;

    public TTLocation(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }
}
