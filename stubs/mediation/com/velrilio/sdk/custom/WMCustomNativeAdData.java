// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;
import com.velrilio.sdk.natives.WMVideoOption;

import java.util.List;

/** One native ad from a custom network: its material, the bind calls the host makes, and its callbacks. */
public class WMCustomNativeAdData extends WMNativeAdData {
    public String title, desc, iconUrl, ctaText;
    public Bitmap adLogo;
    public View expressAdView;
    public int videoWidth, videoHeight, interactionType, adPatternType;
    public List<WMImage> imageList;
    public List<String> imageUrlList;
    public CustomizeVideo customizeVideo;
    public WMNativePrivacyInfo appInfo;
    public boolean expressAd, nativeDrawAd;
    /** Set by the host before binding a media view. */
    public WMVideoOption mediaViewOption;

    public void setTitle(String title) { this.title = title; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setCTAText(String ctaText) { this.ctaText = ctaText; }
    public void setAdLogo(Bitmap adLogo) { this.adLogo = adLogo; }
    public void setExpressAdView(View view) { this.expressAdView = view; }
    public void setVideoWidth(int width) { this.videoWidth = width; }
    public void setVideoHeight(int height) { this.videoHeight = height; }
    public void setInteractionType(int type) { this.interactionType = type; }
    public void setAdPatternType(int type) { this.adPatternType = type; }
    public void setImageList(List<WMImage> images) { this.imageList = images; }
    public void setImageUrlList(List<String> urls) { this.imageUrlList = urls; }
    public void setCustomizeVideo(CustomizeVideo video) { this.customizeVideo = video; }
    public void setAppInfo(WMNativePrivacyInfo info) { this.appInfo = info; }
    public void setIsExpressAd(boolean express) { this.expressAd = express; }
    public void setIsNativeDrawAd(boolean draw) { this.nativeDrawAd = draw; }
    public WMVideoOption getMediaViewOption() { return mediaViewOption; }

    public Object getOriginNativeAdData() { return null; }
    public void render() { }
    public void destroy() { }
    public long getVideoDuration() { return 0; }
    public void bindDislikeDialog(Activity activity) { }
    public void bindImageViews(Context context, List<ImageView> imageViews, int defaultImage) { }
    public void bindMediaView(Context context, ViewGroup mediaLayout) { }
    public void bindViewForInteraction(Context context, View view, List<View> clickViews, List<View> creativeViews, View dislikeView) { }
    public void setAdLogoParams(FrameLayout.LayoutParams params) { }
    public void setVideoProgressUpdateInterval(int milliseconds) { }
    public void resumeVideo() { }
    public void pauseVideo() { }
    public void startVideo() { }
    public void stopVideo() { }
    public void setVideoMute(boolean mute) { }

    public void callNativeAdShow() { report("callNativeAdShow"); }
    public void callNativeAdClick() { report("callNativeAdClick"); }
    public void callNativeAdShowError(WMAdapterError error) { report("callNativeAdShowError", error); }
    public void callNativeAdRenderSuccess(View view, float width, float height) { report("callNativeAdRenderSuccess", view, width, height); }
    public void callNativeAdDislikeSelect(int index, String reason, boolean enforce) { report("callNativeAdDislikeSelect", index, reason, enforce); }
    public void callNativeAdDislikeShow() { report("callNativeAdDislikeShow"); }
    public void callNativeAdDislikeDismiss() { report("callNativeAdDislikeDismiss"); }
    public void callNativeAdVideoLoad() { report("callNativeAdVideoLoad"); }
    public void callNativeAdVideoStart() { report("callNativeAdVideoStart"); }
    public void callNativeAdVideoPause() { report("callNativeAdVideoPause"); }
    public void callNativeAdVideoResume() { report("callNativeAdVideoResume"); }
    public void callNativeAdVideoCompleted() { report("callNativeAdVideoCompleted"); }
    public void callNativeAdVideoError(WMAdapterError error) { report("callNativeAdVideoError", error); }
    public void callNativeAdAPKDownloadIdle() { report("callNativeAdAPKDownloadIdle"); }
    public void callNativeAdAPKDownloadActive(long total, long current, String file, String app) { report("callNativeAdAPKDownloadActive", total, current, file, app); }
    public void callNativeAdAPKDownloadPaused(long total, long current, String file, String app) { report("callNativeAdAPKDownloadPaused", total, current, file, app); }
    public void callNativeAdAPKDownloadFailed(long total, long current, String file, String app) { report("callNativeAdAPKDownloadFailed", total, current, file, app); }
    public void callNativeAdAPKDownloadFinished(long total, String file, String app) { report("callNativeAdAPKDownloadFinished", total, file, app); }
    public void callNativeAdAPKDownloadInstalled(String file, String app) { report("callNativeAdAPKDownloadInstalled", file, app); }
}
