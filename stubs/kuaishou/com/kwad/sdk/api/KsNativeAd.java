// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Self-render ad with plain image material; registering its views counts as shown. */
public class KsNativeAd extends StandInAd {
    /** 1 = app download ad, 2 = web page ad. */
    public int getInteractionType() { return 2; }
    /** 2 = single image. */
    public int getMaterialType() { return 2; }
    /**
     * Getters return fixed values whatever was loaded: sample name and text, empty URLs, no
     * images, zero sizes. The real SDK reports the served ad.
     */
    public String getAppName() { return ""; }
    public String getProductName() { return "示例广告"; }
    public String getActionDescription() { return "查看详情"; }
    public List<KsImage> getImageList() { return Collections.emptyList(); }
    public String getAdDescription() { return "示例广告描述"; }
    public String getAppIconUrl() { return ""; }
    public String getAppVersion() { return ""; }
    public long getAppPackageSize() { return 0; }
    public String getAppPackageName() { return ""; }
    public String getCorporationName() { return ""; }
    public String getAppPrivacyUrl() { return ""; }
    public String getPermissionInfo() { return ""; }
    public String getPermissionInfoUrl() { return ""; }
    public String getIntroductionInfoUrl() { return ""; }
    public String getAdSourceLogoUrl(int style) { return ""; }
    public int getVideoWidth() { return 0; }
    public int getVideoHeight() { return 0; }
    public String getVideoUrl() { return ""; }
    public int getVideoDuration() { return 0; }
    public void reportAdVideoPlayStart() { }
    public void reportAdVideoPlayEnd() { }
    public void setDownloadListener(KsAppDownloadListener listener) { }
    public void setVideoPlayListener(VideoPlayListener listener) { }
    /** No video view for image material. */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) { return null; }

    /**
     * Both overloads only report onAdShow at once and wire no clicks; the real SDK reports a show
     * once the views are on screen.
     */
    public void registerViewForInteraction(Activity activity, ViewGroup container, Map<View, Integer> views, AdInteractionListener listener) {
        if (listener != null) listener.onAdShow(this);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        if (listener != null) listener.onAdShow(this);
    }

    public interface VideoPlayListener {
        void onVideoPlayStart();
        void onVideoPlayPause();
        void onVideoPlayResume();
        void onVideoPlayComplete();
        void onVideoPlayError(int code, int extra);
        void onVideoPlayReady();
    }

    public interface AdInteractionListener {
        void onAdShow(KsNativeAd ad);
        void onAdClicked(View view, KsNativeAd ad);
        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
        void onDownloadTipsDialogShow();
        void onDownloadTipsDialogDismiss();
    }
}
