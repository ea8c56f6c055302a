// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

/** Template feed ad: render succeeds with its view and the ad counts as shown. */
public class KsFeedAd extends StandInAd {
    private View view;
    private AdInteractionListener listener;

    public int getInteractionType() { return 2; }
    public int getMaterialType() { return 2; }
    public void setAdInteractionListener(AdInteractionListener listener) { this.listener = listener; }

    public View getFeedView(Context context) {
        if (view == null) view = new View(context);
        return view;
    }

    /**
     * Render succeeds and counts as shown at once, unlike the real SDK.
     */
    public void render(AdRenderListener renderListener) {
        renderListener.onAdRenderSuccess(view);
        if (listener != null) listener.onAdShow();
    }

    public interface AdInteractionListener {
        void onAdClicked();
        void onAdShow();
        void onDislikeClicked();
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
    }

    public interface AdRenderListener {
        void onAdRenderSuccess(View view);
        void onAdRenderFailed(int code, String message);
    }
}
