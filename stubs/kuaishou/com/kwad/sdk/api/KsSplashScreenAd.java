// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/** Splash: its view counts as shown when handed out, and the show ends at once. */
public class KsSplashScreenAd extends StandInAd {
    public View getView(Context context, SplashScreenAdInteractionListener listener) {
        View view = new View(context);
        if (listener != null) {
            listener.onAdShowStart();
            listener.onAdShowEnd();
        }
        return view;
    }

    public interface SplashScreenAdInteractionListener {
        void onAdClicked();
        void onAdShowError(int code, String message);
        void onAdShowEnd();
        void onAdShowStart();
        void onSkippedAd();
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
        void onDownloadTipsDialogCancel();
    }
}
