// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api.model;

public class NativeAdExtraData {
    public boolean enableShake;

    public void setEnableShake(boolean enable) { enableShake = enable; }
}
