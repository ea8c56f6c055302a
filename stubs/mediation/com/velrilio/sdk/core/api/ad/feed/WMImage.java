// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.core.api.ad.feed;

public interface WMImage {
    String getImageUrl();
    int getWidth();
    int getHeight();
    boolean isValid();
}
