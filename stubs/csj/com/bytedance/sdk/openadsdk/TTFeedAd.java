// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Self-render ad: plain material; it counts as shown once its views are registered. */
public class TTFeedAd extends TTClientBidding implements TTNativeAd {
    private final View view;

    TTFeedAd(Context context) { view = new View(context); }

    /**
     * Title, description and button text are fixed here, whereas the real ad returns its own
     * material.
     */
    public String getTitle() { return "示例广告"; }
    public String getDescription() { return "示例广告描述"; }
    public Bitmap getAdLogo() { return null; }
    public View getAdView() { return view; }
    public int getAdViewWidth() { return 0; }
    public int getAdViewHeight() { return 0; }
    public TTImage getIcon() { return null; }
    public int getInteractionType() { return 3; }
    public String getButtonText() { return "查看详情"; }
    public int getImageMode() { return 3; }
    public List<TTImage> getImageList() { return Collections.emptyList(); }
    public CustomizeVideo getCustomVideo() { return null; }
    public ComplianceInfo getComplianceInfo() { return null; }
    public long getAppSize() { return 0; }
    public TTAdDislike getDislikeDialog(Activity activity) { return new TTAdDislike(); }
    public double getVideoDuration() { return 0; }
    public void setVideoAdListener(VideoAdListener listener) { }
    public void setActivityForDownloadApp(Activity activity) { }
    public void setDownloadListener(TTAppDownloadListener listener) { }

    /**
     * Unlike the real SDK, which watches the given views for clicks and reports a show once the ad
     * is on screen, this ignores every view and reports the show at once.
     */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, TTNativeAd.AdInteractionListener listener) {
        if (listener != null) listener.onAdShow(this);
    }

    public interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);
        void onVideoError(int code, int extra);
        void onVideoAdStartPlay(TTFeedAd ad);
        void onVideoAdPaused(TTFeedAd ad);
        void onVideoAdContinuePlay(TTFeedAd ad);
        void onProgressUpdate(long current, long duration);
        void onVideoAdComplete(TTFeedAd ad);
    }

    /** Play reports of an app-drawn video. */
    public interface CustomizeVideo {
        String getVideoUrl();
        void reportVideoStart();
        void reportVideoPause(long position);
        void reportVideoContinue(long position);
        void reportVideoFinish();
        void reportVideoError(long position, int code, int extra);
    }
}
