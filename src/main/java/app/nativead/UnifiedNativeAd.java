/*
 * Adapts an ad network self-rendered native ad record to the aggregation-layer native ad. The
 * constructor copies title, description, icon, images, pattern type, interaction type,
 * call-to-action label, custom video hooks and app privacy info into the base class. Host code
 * then calls bindMediaView, bindImageViews and bindViewForInteraction to attach its own views.
 * bindViewForInteraction wraps the host container in a NativeAdContainer and registers this object
 * for exposure, click, error and app status events. Video events from the media view go to
 * mediaListenerWrapper, which reads duration and progress through videoInfoChannel. destroy
 * releases the record, container and wrapper, after which most methods become no-ops through their
 * null checks.
 */
package app.nativead;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.util.ViewUtil;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdMediaListenerWrapper;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;
import com.velrilio.sdk.natives.WMVideoOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装聚合原生广告
 *
 */
public class UnifiedNativeAd extends WMCustomNativeAdData implements NativeADEventListener, NativeADMediaListener {

    /**
     * Null after destroy; the methods that read it through getUnifiedAdData check for null before
     * use.
     */
    public NativeUnifiedADData unifiedAdData;
    /**
     * Raw option strings read by buildVideoOption. autoPlayPolicy must be exactly "WIFI", "ALWAYS"
     * or "NEVER", and the two muted flags exactly "1" or "0"; any other value leaves the builder
     * default.
     */
    public String autoPlayPolicy, autoPlayMuted, detailPageMuted;
    /**
     * When true, bindMediaView makes the media view fill its container in both directions instead
     * of wrapping its height.
     */
    public boolean nativeDrawAd;

    // 广告容器
    public NativeAdContainer adContainer;

    // 广点通ad logo 布局参数
    public FrameLayout.LayoutParams adLogoParams;

    // 视频监听回调
    public WMNativeAdMediaListenerWrapper mediaListenerWrapper;

    public UnifiedNativeAd(NativeUnifiedADData unifiedAdData, boolean nativeDrawAd, String autoPlayPolicy, String autoPlayMuted, String detailPageMuted) {
        if (unifiedAdData != null) {
            // Field initializers run before this constructor body, so videoInfoChannel is already
            // set when passed here. With a null record no wrapper is created here, and
            // setVideoProgressUpdateInterval later builds one without the channel.
            mediaListenerWrapper = new WMNativeAdMediaListenerWrapper(this, videoInfoChannel);

            this.unifiedAdData = unifiedAdData;
            this.autoPlayPolicy = autoPlayPolicy;
            this.autoPlayMuted = autoPlayMuted;
            this.detailPageMuted = detailPageMuted;
            this.nativeDrawAd = nativeDrawAd;
            setIsExpressAd(false);
            setIsNativeDrawAd(nativeDrawAd);
            setTitle(unifiedAdData.getTitle());
            setDesc(unifiedAdData.getDesc());
            setIconUrl(unifiedAdData.getIconUrl());
            // 广点通素材类型映射为聚合素材类型
            switch (unifiedAdData.getAdPatternType()) {
                case 1:
                    setAdPatternType(2);
                    break;
                case 2:
                    setAdPatternType(4);
                    break;
                case 3:
                    setAdPatternType(3);
                    break;
                case 4:
                    setAdPatternType(2);
                    break;
                default:
                    setAdPatternType(0);
            }
            // App ads get interaction type 1; all other ads get 2.
            if (unifiedAdData.isAppAd()) {
                setInteractionType(1);
            } else {
                setInteractionType(2);
            }
            // A canvas ad takes precedence over the app check for the label, and non-app ads get
            // "浏览". App ads pick the label by status: 0 and 32 both give "下载", and any status not
            // listed leaves the label unset.
            if (unifiedAdData.isWeChatCanvasAd()) {
                setCTAText("去微信看看");
            } else if (!unifiedAdData.isAppAd()) {
                setCTAText("浏览");
            } else {
                switch (unifiedAdData.getAppStatus()) {
                    case 0:
                        setCTAText("下载");
                        break;
                    case 1:
                        setCTAText("启动");
                        break;
                    default:
                        break;
                    case 4:
                        setCTAText("下载中...");
                        break;
                    case 8:
                        setCTAText("安装");
                        break;
                    case 16:
                        setCTAText("下载失败,重新下载");
                        break;
                    case 32:
                        setCTAText("下载");
                        break;
                }
            }
            // 遍历图片
            List<WMImage> imageList = new ArrayList<>();
            String imgUrl = unifiedAdData.getImgUrl();
            List<String> imgList = unifiedAdData.getImgList();
            if (!TextUtils.isEmpty(imgUrl)) {
                imageList.add(buildImage(imgUrl));
                List<String> images = new ArrayList<>();
                images.add(imgUrl);
                setImageUrlList(images);
            } else if (imgList != null) {
                for (int i = 0; i < imgList.size(); i++) {
                    imageList.add(buildImage(imgList.get(i)));
                }
                setImageUrlList(imgList);
            }
            setImageList(imageList);

            // 设置视频
            if (unifiedAdData.getCustomizeVideo() != null) {
                setCustomizeVideo(new WMNativeAdData.CustomizeVideo() {
                    @Override
                    public String getVideoUrl() {
                        return unifiedAdData.getCustomizeVideo().getVideoUrl();
                    }

                    @Override
                    public void reportVideoCompleted() {
                        unifiedAdData.getCustomizeVideo().reportVideoCompleted();
                    }

                    @Override
                    public void reportVideoError(long position, int errorCode, int errorType) {
                        unifiedAdData.getCustomizeVideo().reportVideoError(position, errorCode, errorType);
                    }

                    @Override
                    public void reportVideoPause(long position) {
                        unifiedAdData.getCustomizeVideo().reportVideoPause(position);
                    }

                    @Override
                    public void reportVideoPreload() {
                        unifiedAdData.getCustomizeVideo().reportVideoPreload();
                    }

                    @Override
                    public void reportVideoResume(long position) {
                        unifiedAdData.getCustomizeVideo().reportVideoResume(position);
                    }

                    @Override
                    public void reportVideoStart() {
                        unifiedAdData.getCustomizeVideo().reportVideoStart();
                    }
                });
            }

            // 下载类广告的应用信息
            NativeUnifiedADAppMiitInfo appInfo = unifiedAdData.getAppMiitInfo();
            // The fourth and seventh constructor arguments get empty strings; all other values
            // come from the app info.
            if (appInfo != null) {
                setAppInfo(new WMNativePrivacyInfo(appInfo.getAppName(), appInfo.getVersionName(), appInfo.getPackageSizeBytes(),
                        "", appInfo.getAuthorName(), appInfo.getPrivacyAgreement(), "", appInfo.getPermissionsUrl(),
                        appInfo.getDescriptionUrl()));
            }
        }
    }

    /**
     * Supplies duration and current position to the wrapper on demand. Because it reads through
     * getUnifiedAdData, it returns -1 once destroy has nulled the record.
     */
    public WMNativeAdMediaListenerWrapper.IVideoInfoFormChannel videoInfoChannel = new WMNativeAdMediaListenerWrapper.IVideoInfoFormChannel() {
        @Override
        public long getVideoDuration() {
            NativeUnifiedADData adData = getUnifiedAdData();
            if (adData == null) {
                return -1;
            }
            return adData.getVideoDuration();
        }

        @Override
        public long getVideoProgress() {
            NativeUnifiedADData adData = getUnifiedAdData();
            if (adData == null) {
                return -1;
            }
            return adData.getVideoCurrentPosition();
        }
    };

    /**
     * Each image reports its own URL but the record's single picture width and height, so every
     * image in a multi-image list reports the same size; isValid is always true.
     */
    public final WMImage buildImage(String url) {
        final String imageUrl = url;
        WMImage image = new WMImage() {

            @Override
            public String getImageUrl() {
                return imageUrl;
            }

            @Override
            public int getWidth() {
                return getUnifiedAdData().getPictureWidth();
            }

            @Override
            public int getHeight() {
                return getUnifiedAdData().getPictureHeight();
            }

            @Override
            public boolean isValid() {
                return true;
            }
        };
        return image;
    }

    private NativeUnifiedADData getUnifiedAdData() {
        return this.unifiedAdData;
    }


    @Override
    public void bindMediaView(Context context, final ViewGroup videoContainer) {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            MediaView mediaView = null;
            // With a null container, the network still receives bindMediaView, but with a null
            // media view.
            if (videoContainer != null) {
                mediaView = new MediaView(context);
                mediaView.setBackgroundColor(Color.BLACK);
                ViewGroup.LayoutParams params = mediaView.getLayoutParams();
                // A freshly built view has no layout params, so the size chosen by nativeDrawAd
                // applies.
                if (params == null) {
                    if (nativeDrawAd) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    } else {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
                // Earlier children are removed so the container holds only the new media view.
                videoContainer.removeAllViews();
                videoContainer.addView(mediaView, params);
            }
            // Passing this object as listener is what routes the network's video events to the
            // onVideo methods below.
            adData.bindMediaView(mediaView, buildVideoOption(), this);
        }
    }

    @Override
    public void setAdLogoParams(FrameLayout.LayoutParams params) {
        // Read only inside bindViewForInteraction, so it must be set before that call to affect
        // logo placement.
        this.adLogoParams = params;
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, final int dislike) {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            // The dislike value and image views are passed to the network unchanged.
            adData.bindImageViews(imageViews, dislike);
        }
    }

    @Override
    public void bindViewForInteraction(Context context, final View interactionContainer, List<View> clickViews, List<View> creativeViews, View dislikeView) {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            // A new container is built and replaces the adContainer field on every call.
            adContainer = new NativeAdContainer(context);
            ViewGroup.LayoutParams params = interactionContainer.getLayoutParams();
            if (params == null) {
                // Without existing params, the container is wrapped in both directions.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // The interaction view is swapped out of its old parent at the same child index. The
            // wrapping container therefore takes its place in the host layout and holds the view
            // with the same params.
            if (interactionContainer.getParent() != null) {
                ViewGroup oldParent = (ViewGroup) interactionContainer.getParent();
                int index = oldParent.indexOfChild(interactionContainer);
                oldParent.removeView(interactionContainer);
                oldParent.addView(adContainer, index, params);

                adContainer.addView(interactionContainer, params);
            } else {
                adContainer.addView(interactionContainer, params);
            }
            // Registering this object here is what routes onADExposed, onADClicked, onADError and
            // onADStatusChanged to it.
            adData.setNativeAdEventListener(this);
            adData.bindAdToView(context, adContainer, adLogoParams, clickViews, creativeViews);
            if (dislikeView != null) {
                // The dislike view reports index 0, the literal tag and true on every click.
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callNativeAdDislikeSelect(0, "gdt", true);
                    }
                });
            }
        }
    }

    @Override
    public void resumeVideo() {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            adData.resumeVideo();
        }
    }

    @Override
    public void pauseVideo() {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            adData.pauseVideo();
        }
    }

    @Override
    public void startVideo() {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            adData.startVideo();
        }
    }

    @Override
    public void stopVideo() {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            adData.stopVideo();
        }
    }

    @Override
    public long getVideoDuration() {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            return adData.getVideoDuration();
        } else {
            // After destroy, the base class value is returned instead.
            return super.getVideoDuration();
        }
    }

    @Override
    public void setVideoProgressUpdateInterval(int milliseconds) {
        // Reached without a wrapper only when the constructor got a null record or after destroy;
        // a wrapper built here has no info channel for duration and progress.
        if (mediaListenerWrapper == null) {
            mediaListenerWrapper = new WMNativeAdMediaListenerWrapper(this);
        }
        mediaListenerWrapper.setVideoProgressUpdateInterval(milliseconds);
    }

    @Override
    public void setVideoMute(boolean isMute) {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            adData.setVideoMute(isMute);
        }
    }

    /**
     * Without host media view options, cover image, progress bar, detail page and user control are
     * all enabled. The three strings then override autoplay and muting only on an exact match, so
     * "wifi" in lower case or "true" changes nothing.
     */
    public final VideoOption buildVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        WMVideoOption videoOption = getMediaViewOption();
        if (videoOption != null) {
            builder.setNeedCoverImage(videoOption.isNeedCoverImage());
            builder.setNeedProgressBar(videoOption.isNeedProgressBar());
            builder.setEnableDetailPage(videoOption.isEnableDetailPage());
            builder.setEnableUserControl(videoOption.isEnableUserControl());
        } else {
            builder.setNeedCoverImage(true);
            builder.setNeedProgressBar(true);
            builder.setEnableDetailPage(true);
            builder.setEnableUserControl(true);
        }
        // 视频配置AutoPlayPolicy
        if (!TextUtils.isEmpty(autoPlayPolicy)) {
            if (autoPlayPolicy.equals("WIFI")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI);
            } else if (autoPlayPolicy.equals("ALWAYS")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS);
            } else if (autoPlayPolicy.equals("NEVER")) {
                builder.setAutoPlayPolicy(VideoOption.AutoPlayPolicy.NEVER);
            }
        }

        // 视频配置AutoPlayMuted
        if (!TextUtils.isEmpty(autoPlayMuted)) {
            if (autoPlayMuted.equals("1")) {
                builder.setAutoPlayMuted(true);
            } else if (autoPlayMuted.equals("0")) {
                builder.setAutoPlayMuted(false);
            }
        }

        // 视频配置DetailPageMuted
        if (!TextUtils.isEmpty(detailPageMuted)) {
            if (detailPageMuted.equals("1")) {
                builder.setDetailPageMuted(true);
            } else if (detailPageMuted.equals("0")) {
                builder.setDetailPageMuted(false);
            }
        }

        return builder.build();
    }

    /**
     * ***********
     * 广点通广告交互回调
     * ***********
     */

    @Override
    public void onADExposed() {
        // The network's exposure event is reported as the ad being shown.
        callNativeAdShow();
    }

    @Override
    public void onADClicked() {
        callNativeAdClick();
    }

    @Override
    public void onADError(AdError adError) {
        TBError copy = TBError.ERROR_ADN_SHOW.copy();
        // A null error appends only "; onADError". Otherwise code and text are appended, for
        // example code 3 with text y gives "; onADError: 3; y".
        copy.setMessage(copy.getMessage() + (adError == null ? "; onADError" : String.format("; onADError: %d; %s", adError.getErrorCode(), adError.getErrorMsg())));
        callNativeAdShowError(new WMAdapterError(copy.getErrorCode(), copy.getMessage()));
    }

    @Override
    public void onADStatusChanged() {
        NativeUnifiedADData adData = getUnifiedAdData();
        if (adData != null) {
            // The value passed as package name is the app info's app name, or empty when there is
            // no app info.
            String packageName = "";
            if (adData.getAppMiitInfo() != null) {
                packageName = adData.getAppMiitInfo().getAppName();
            }
            // Statuses map to callbacks as 0 idle, 1 installed, 4 active, 32 paused, 16 failed and
            // 8 finished. Any other status emits nothing, and every progress call passes the same
            // fixed numbers 1000 and 500.
            switch (adData.getAppStatus()) {
                case 0:
                    callNativeAdAPKDownloadIdle();
                    break;
                case 1:
                    callNativeAdAPKDownloadInstalled("", packageName);
                    break;
                case 4:
                    callNativeAdAPKDownloadActive(1000, 500, "", packageName);
                    break;
                case 32:
                    callNativeAdAPKDownloadPaused(1000, 500, "", packageName);
                    break;
                case 16:
                    callNativeAdAPKDownloadFailed(1000, 500, "", packageName);
                    break;
                case 8:
                    callNativeAdAPKDownloadFinished(1000, "", packageName);
                    break;
            }
        }
    }

    /**
     * ***********
     * 广点通视频回调
     * ***********
     */

    @Override
    public void onVideoInit() {
    }

    @Override
    public void onVideoLoading() {
    }

    @Override
    public void onVideoReady() {
    }

    @Override
    public void onVideoStart() {
        // Start also needs the record, because it passes the current video duration to the
        // wrapper.
        if (mediaListenerWrapper != null && unifiedAdData != null) {
            mediaListenerWrapper.onVideoStart(unifiedAdData.getVideoDuration());
        }
    }

    @Override
    public void onVideoPause() {
        if (mediaListenerWrapper != null) {
            mediaListenerWrapper.onVideoPause();
        }
    }

    @Override
    public void onVideoStop() {
    }

    @Override
    public void onVideoLoaded(int i) {
        // The loaded-count argument is not used; only the load event is forwarded.
        if (mediaListenerWrapper != null) {
            mediaListenerWrapper.onVideoLoad();
        }
    }

    @Override
    public void onVideoResume() {
        if (mediaListenerWrapper != null) {
            mediaListenerWrapper.onVideoResume();
        }
    }

    @Override
    public void onVideoCompleted() {
        if (mediaListenerWrapper != null) {
            mediaListenerWrapper.onVideoCompleted();
        }
    }

    @Override
    public void onVideoError(AdError adError) {
        TBError copy = TBError.ERROR_ADN_SHOW.copy();
        // The error message is built even when there is no wrapper, but it is then dropped.
        copy.setMessage(copy.getMessage() + (adError == null ? "; onVideoError" : String.format("; onVideoError: %d; %s", adError.getErrorCode(), adError.getErrorMsg())));
        if (mediaListenerWrapper != null) {
            mediaListenerWrapper.onVideoError(new WMAdapterError(copy.getErrorCode(), copy.getMessage()));
        }
    }

    @Override
    public void onVideoClicked() {
    }

    @Override
    public Object getOriginNativeAdData() {
        return unifiedAdData;
    }

    @Override
    public void destroy() {
        // After this, getOriginNativeAdData returns null and the video control methods do nothing.
        super.destroy();
        if (unifiedAdData != null) {
            // Listeners are cleared before destroying the record, and the field is nulled so a
            // repeated destroy skips this block.
            unifiedAdData.setNativeAdEventListener(null);
            unifiedAdData.setDownloadConfirmListener(null);
            unifiedAdData.destroy();
            unifiedAdData = null;
        }
        if (adContainer != null) {
            // The container is emptied and detached from its parent, removing the ad from the host
            // layout.
            adContainer.removeAllViews();
            ViewUtil.removeChildFromParent(adContainer);
            adContainer = null;
        }
        if (mediaListenerWrapper != null) {
            mediaListenerWrapper.destroy();
            mediaListenerWrapper = null;
        }
        // Nulling the channel after destroying the wrapper leaves this object with no video-info
        // callbacks.
        videoInfoChannel = null;
    }
}
