// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.natives;

import com.velrilio.sdk.base.WMAdapterError;

/** Turns a network's video events into the native data's video callbacks. */
public class WMNativeAdMediaListenerWrapper {
    private WMNativeAdData data;

    public WMNativeAdMediaListenerWrapper(WMNativeAdData data) { this(data, null); }

    public WMNativeAdMediaListenerWrapper(WMNativeAdData data, IVideoInfoFormChannel channel) { this.data = data; }

    public void setVideoProgressUpdateInterval(int milliseconds) { }
    public void onVideoLoad() { forward("callNativeAdVideoLoad"); }
    public void onVideoStart(long duration) { forward("callNativeAdVideoStart"); }
    public void onVideoPause() { forward("callNativeAdVideoPause"); }
    public void onVideoResume() { forward("callNativeAdVideoResume"); }
    public void onVideoProgressUpdate(long current, long duration) { }
    public void onVideoCompleted() { forward("callNativeAdVideoCompleted"); }
    public void onVideoError(WMAdapterError error) { forward("callNativeAdVideoError", error); }
    public void destroy() { data = null; }

    private void forward(String name, Object... args) {
        if (data != null) data.report(name, args);
    }

    public interface IVideoInfoFormChannel {
        long getVideoDuration();
        long getVideoProgress();
    }
}
