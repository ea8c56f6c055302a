// Stand-in for the GDT (Tencent) ad SDK (not served here): only the members the project calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.view.View;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A self-render ad: plain image material; binding it to views counts as shown. */
public class NativeUnifiedADData {
    private NativeADEventListener eventListener;

    /**
     * Getters return fixed sample values whatever ad was loaded, unlike the real SDK, which
     * reports the served ad's material.
     */
    public String getTitle() { return "示例广告"; }
    public String getDesc() { return "示例广告描述"; }
    public String getIconUrl() { return ""; }
    /** 1 = image ad. */
    public int getAdPatternType() { return 1; }
    public boolean isAppAd() { return false; }
    public boolean isWeChatCanvasAd() { return false; }
    public int getAppStatus() { return 0; }
    public String getImgUrl() { return ""; }
    public List<String> getImgList() { return Collections.emptyList(); }
    public CustomizeVideo getCustomizeVideo() { return null; }
    public NativeUnifiedADAppMiitInfo getAppMiitInfo() { return null; }
    public int getVideoDuration() { return 0; }
    public int getVideoCurrentPosition() { return 0; }
    public int getPictureWidth() { return 0; }
    public int getPictureHeight() { return 0; }

    public void setNativeAdEventListener(NativeADEventListener listener) { eventListener = listener; }
    public int getECPM() { return 100; }
    public void setDownloadConfirmListener(DownloadConfirmListener listener) { }
    public void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener) { }
    public void bindImageViews(List<ImageView> views, int defaultImage) { }

    /**
     * This stub ignores the views and reports exposure at once, while the real SDK reports it only
     * when the container is actually shown.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickViews, List<View> creativeViews) {
        if (eventListener != null) eventListener.onADExposed();
    }

    public void resumeVideo() { }
    public void pauseVideo() { }
    public void startVideo() { }
    public void stopVideo() { }
    public void setVideoMute(boolean mute) { }
    public void destroy() { eventListener = null; }
    public void sendWinNotification(Map<String, Object> info) { }
    public void sendLossNotification(Map<String, Object> info) { }

    /** Play reports of an app-drawn video. */
    public interface CustomizeVideo {
        String getVideoUrl();
        void reportVideoPreload();
        void reportVideoStart();
        void reportVideoPause(long position);
        void reportVideoResume(long position);
        void reportVideoCompleted();
        void reportVideoError(long position, int code, int extra);
    }
}
