// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

public interface ExpressInterstitialListener {
    void onADLoaded();
    void onAdCacheSuccess();
    void onAdCacheFailed();
    void onAdClick();
    void onAdClose();
    void onAdFailed(int code, String message);
    void onADExposed();
    void onADExposureFailed();
    void onLpClosed();
    void onNoAd(int code, String message);
}
