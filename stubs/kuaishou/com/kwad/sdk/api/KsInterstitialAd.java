// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.app.Activity;

/** Interstitial page: shown and dismissed at once. */
public class KsInterstitialAd extends StandInAd {
    private AdInteractionListener listener;

    public void setAdInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    public void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        if (listener == null) return;
        listener.onAdShow();
        listener.onPageDismiss();
    }

    public interface AdInteractionListener {
        void onAdShow();
        void onAdClicked();
        void onPageDismiss();
    }
}
