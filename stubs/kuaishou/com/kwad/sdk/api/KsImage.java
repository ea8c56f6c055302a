// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

public interface KsImage {
    boolean isValid();
    int getWidth();
    int getHeight();
    String getImageUrl();
}
