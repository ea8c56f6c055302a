// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.natives;

import java.util.function.BiConsumer;

/** A loaded native ad as the host sees it; its callbacks go to {@link #events}. */
public abstract class WMNativeAdData {
    /** Set by the host: receives each callback by name with its arguments. */
    public BiConsumer<String, Object[]> events;

    protected void report(String name, Object... args) {
        if (events != null) events.accept(name, args);
    }

    public interface CustomizeVideo {
        String getVideoUrl();
        void reportVideoPreload();
        void reportVideoStart();
        void reportVideoPause(long position);
        void reportVideoResume(long position);
        void reportVideoCompleted();
        void reportVideoError(long position, int errorCode, int errorType);
    }
}
