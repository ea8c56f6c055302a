// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/** Banner: its view counts as shown when handed out. */
public class KsBannerAd extends StandInAd {
    public View getView(Context context, BannerAdInteractionListener listener, KsAdVideoPlayConfig config) {
        View view = new View(context);
        if (listener != null) listener.onAdShow();
        return view;
    }

    public interface BannerAdInteractionListener {
        void onAdClicked();
        void onAdClose();
        void onAdShow();
        void onAdShowError(int code, String message);
    }
}
