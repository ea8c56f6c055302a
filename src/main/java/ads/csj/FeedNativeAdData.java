/*
 * Adapts a TTFeedAd, a self-rendered native ad, to WMCustomNativeAdData. The constructor copies
 * text, icon, images, CTA text, compliance data and custom-video reporting into the base fields,
 * and it flags draw-feed ads. The host then binds the ad in steps. bindDislikeDialog builds
 * dislikeClickListener, which bindViewForInteraction later attaches to the dislike view, so the
 * first must run before the second. bindMediaView installs the video listener and places the SDK
 * ad view in a container, with progress stored in videoDuration and currentProgress and forwarded
 * through mediaListenerWrapper.
 */
package ads.csj;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.ComplianceInfo;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.czhj.sdk.common.utils.ImageManager;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdMediaListenerWrapper;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedNativeAdData extends WMCustomNativeAdData {

    /**
     * Holds the Activity passed to setActivityForDownloadApp for download ads. It is set from
     * outside, read only in bindViewForInteraction and cleared in destroy.
     */
    public WeakReference activityRef;

    /**
     * Created by bindDislikeDialog. Until then it is null, and bindViewForInteraction then
     * installs a null click listener on the dislike view.
     */
    public View.OnClickListener dislikeClickListener;

    public TTFeedAd feedAd;

    /**
     * Total video length from the last onProgressUpdate, or -1 until one arrives. getVideoDuration
     * falls back to it when the SDK reports no duration.
     */
    public long videoDuration = -1;

    /**
     * Playback position from the last onProgressUpdate, or -1 until one arrives.
     */
    public long currentProgress = -1;

    /**
     * Forwards video events to the aggregator. It is created in the constructor for a non-null ad
     * or on demand by setVideoProgressUpdateInterval, and destroy sets it to null, so every video
     * callback reads it into a local and checks it.
     */
    public WMNativeAdMediaListenerWrapper mediaListenerWrapper;

    public FeedNativeAdData(TTFeedAd ttFeedAd) {

        if (ttFeedAd != null) {
            // The wrapper is built only for a real ad and holds this object, so video events are
            // reported against this ad data.
            mediaListenerWrapper = new WMNativeAdMediaListenerWrapper(this);

            feedAd = ttFeedAd;

            // 穿山甲： 广告标题
            setTitle(feedAd.getTitle());

            // 穿山甲： 广告描述
            setDesc(feedAd.getDescription());

            // 穿山甲： 广告Logo
            setAdLogo(feedAd.getAdLogo());

            // 穿山甲： 广告展示View
            setExpressAdView(feedAd.getAdView());

            // The ad view's size is also used as the video size.
            setVideoWidth(feedAd.getAdViewWidth());
            setVideoHeight(feedAd.getAdViewHeight());

            // 穿山甲： 广告Icon
            if (feedAd.getIcon() != null && feedAd.getIcon().isValid()) {
                // The icon URL is set only when the icon exists and is valid; otherwise it stays
                // unset.
                setIconUrl(feedAd.getIcon().getImageUrl());
            }

            // 穿山甲交互类型转换为聚合交互类型
            int interactionType = feedAd.getInteractionType();
            // Same mapping as in ExpressNativeAdData: SDK types 2, 3 and 5 become 2, 4 becomes 1,
            // and any other value becomes 0.
            switch (interactionType) {
                case 2:
                case 3:
                    setInteractionType(2);

                    break;
                case 4:
                    setInteractionType(1);
                    break;
                case 5:
                    setInteractionType(2);
                    break;
                default:
                    setInteractionType(0);
            }

            // 穿山甲： CTA
            int interactionType2 = feedAd.getInteractionType();
            // The CTA text follows the SDK interaction type: 2 and 3 give "查看详情", 4 gives "开始下载"
            // and 5 gives "立即拨打". Only other types use the ad's own button text.
            switch (interactionType2) {
                case 2:
                case 3:
                    setCTAText("查看详情");
                    break;
                case 4:
                    setCTAText("开始下载");
                    break;
                case 5:
                    setCTAText("立即拨打");
                    break;
                default:
                    setCTAText(feedAd.getButtonText());
            }

            // 穿山甲图片模式转换为聚合广告样式
            int mode = feedAd.getImageMode();
            // Same image-mode mapping as the express adapter: 2 gives 1, 3 and 16 give 2, 4 gives
            // 3, 5 and 15 give 4, and anything else gives 0.
            switch (mode) {
                case 2:
                    setAdPatternType(1);
                    break;
                case 3:
                    setAdPatternType(2);
                    break;
                case 4:
                    setAdPatternType(3);
                    break;
                case 5:
                case 15:
                    setAdPatternType(4);
                    break;
                case 16:
                    setAdPatternType(2);
                    break;
                default:
                    setAdPatternType(0);
            }

            // 穿山甲： 图片
            if (feedAd.getImageList() != null) {
                // Both lists skip null entries and stay in step, so index i of imageList and of
                // imageUrlList refer to the same image. An SDK list with no non-null items yields
                // two empty lists.
                List<WMImage> imageList = new ArrayList<>();
                List<String> imageUrlList = new ArrayList<>();
                for (final TTImage image : feedAd.getImageList()) {
                    if (image != null) {
                        imageUrlList.add(image.getImageUrl());
                        // Each wrapper reads its TTImage on every call rather than storing the
                        // values.
                        imageList.add(new WMImage() {
                            @Override
                            public String getImageUrl() {
                                return image.getImageUrl();
                            }

                            @Override
                            public int getWidth() {
                                return image.getWidth();
                            }

                            @Override
                            public int getHeight() {
                                return image.getHeight();
                            }

                            @Override
                            public boolean isValid() {
                                return image.isValid();
                            }
                        });
                    }
                }
                setImageList(imageList);
                setImageUrlList(imageUrlList);
            }

            // 穿山甲： 自定义视频上报
            if (feedAd.getCustomVideo() != null) {
                // Each report calls getCustomVideo() again when it runs. Preload is not reported,
                // resume maps to reportVideoContinue and completion maps to reportVideoFinish.
                setCustomizeVideo(new WMNativeAdData.CustomizeVideo() {
                    @Override
                    public void reportVideoPreload() {
                    }

                    @Override
                    public void reportVideoStart() {
                        feedAd.getCustomVideo().reportVideoStart();
                    }

                    @Override
                    public void reportVideoPause(long l) {
                        feedAd.getCustomVideo().reportVideoPause(l);
                    }

                    @Override
                    public void reportVideoResume(long l) {
                        feedAd.getCustomVideo().reportVideoContinue(l);
                    }

                    @Override
                    public void reportVideoCompleted() {
                        feedAd.getCustomVideo().reportVideoFinish();
                    }

                    @Override
                    public void reportVideoError(long l, int i, int i1) {
                        feedAd.getCustomVideo().reportVideoError(l, i, i1);
                    }

                    @Override
                    public String getVideoUrl() {
                        return feedAd.getCustomVideo().getVideoUrl();
                    }
                });
            }

            // 穿山甲： 获取合规信息
            final ComplianceInfo complianceInfo = feedAd.getComplianceInfo();
            // App privacy info is set only when compliance info exists. Permissions are flattened
            // to one string by formatPermissions, and the size comes from the ad rather than the
            // compliance object.
            if (complianceInfo != null) {
                // 穿山甲： 应用信息
                setAppInfo(new WMNativePrivacyInfo(
                        complianceInfo.getAppName(),
                        complianceInfo.getAppVersion(),
                        feedAd.getAppSize(),
                        "",
                        complianceInfo.getDeveloperName(),
                        complianceInfo.getPrivacyUrl(),

                        formatPermissions(complianceInfo.getPermissionsMap()),
                        complianceInfo.getPermissionUrl(),
                        complianceInfo.getFunctionDescUrl()
                ));

            }

            //是否为模板广告
            setIsExpressAd(false);
            // Reset to false first, so only TTDrawFeedAd instances end up flagged as draw ads.
            setIsNativeDrawAd(false);

            if (feedAd instanceof TTDrawFeedAd) {
                final TTDrawFeedAd drawFeedAd = (TTDrawFeedAd) feedAd;
                setIsNativeDrawAd(true);
                // 视频播放设置
                drawFeedAd.setCanInterruptVideoPlay(true); // 允许中断视频播放
                // The draw listener's click and retry callbacks are not forwarded anywhere.
                drawFeedAd.setDrawVideoListener(new TTDrawFeedAd.DrawVideoListener() {
                    @Override
                    public void onClick() {
                    }

                    @Override
                    public void onClickRetry() {

                    }
                });
            }
        }
    }

    /**
     * Returns "" for a null map. Otherwise every entry is appended as "key, value" in iteration
     * order with entries following each other directly, so a map holding CAMERA mapped to X gives
     * "CAMERA, X".
     */
    public final String formatPermissions(Map map) {
        if (map == null) return "";
        StringBuilder stringBuilder = new StringBuilder();
        for (Object o : map.entrySet()) {
            stringBuilder.append(((Map.Entry<String, String>) o).getKey() + ", " + ((Map.Entry<String, String>) o).getValue());
        }
        return stringBuilder.toString();
    }

    /**
     * 绑定不喜欢弹窗回调，并创建不喜欢按钮的点击监听
     */
    @Override
    public void bindDislikeDialog(Activity activity) {
        // Needs both a feed ad and an Activity; otherwise nothing changes and dislikeClickListener
        // keeps its previous value.
        if (feedAd != null && activity != null) {
            final TTAdDislike dislike = feedAd.getDislikeDialog(activity);
            if (dislike != null) {
                dislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        callNativeAdDislikeSelect(position, value, enforce);
                    }

                    @Override
                    public void onCancel() {
                        callNativeAdDislikeDismiss();
                    }

                    @Override
                    public void onShow() {
                        callNativeAdDislikeShow();
                    }
                });
            }


            // Built even when no dialog was returned. In that case a click reports a forced
            // dislike at position 0 with value "csj" and shows no dialog.
            dislikeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dislike != null) {
                        dislike.showDislikeDialog();
                    } else {
                        callNativeAdDislikeSelect(0,"csj", true);
                    }
                }
            };
        }
    }

    /**
     * 将广告图片加载到 ImageView
     */
    @Override
    public void bindImageViews(final Context context, List imageViews, int placeHolderId) {
        // imageViews must be non-null. An empty list or a missing ad does nothing.
        if (feedAd != null && !imageViews.isEmpty()) {
            int mode = feedAd.getImageMode();
            // Modes 2, 3 and 16 load only the first image into the first view. Mode 4 fills views
            // pairwise up to the shorter list, so 3 views and 2 images load 2, and other modes
            // load nothing. A null or invalid image leaves its view untouched.
            switch (mode) {
                case 2:
                case 3:
                case 16:
                    if (feedAd.getImageList() != null) {
                        TTImage ttImage = feedAd.getImageList().get(0);
                        if (ttImage != null && ttImage.isValid()) {
                            ImageManager.with(context).load(ttImage.getImageUrl()).placeholder(placeHolderId).error(placeHolderId).into((ImageView) imageViews.get(0));
                        }

                    }
                    break;
                case 4:
                    if (feedAd.getImageList() != null) {
                        int minSize = Math.min(imageViews.size(), feedAd.getImageList().size());
                        for (int i = 0; i < minSize; i++) {
                            TTImage ttImage = feedAd.getImageList().get(i);
                            if (ttImage != null && ttImage.isValid()) {
                                ImageManager.with(context).load(ttImage.getImageUrl()).placeholder(placeHolderId).error(placeHolderId).into((ImageView) imageViews.get(i));
                            }

                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取视频时长
     */
    @Override
    public long getVideoDuration() {
        if (feedAd != null) {
            // A positive SDK duration is scaled by 1000, so 15.5 becomes 15500. Zero or negative
            // falls back to videoDuration from progress updates, which is -1 before any update.
            double ttVideoDuration = feedAd.getVideoDuration(); // 视频时长

            if (ttVideoDuration <= 0) {
                return videoDuration;
            }

            return (long) (ttVideoDuration * 1000);
        }
        // Without an ad the base class supplies the value.
        return super.getVideoDuration();
    }

    /**
     * 负责渲染视频布局容器
     */
    @Override
    public void bindMediaView(final Context context, final ViewGroup container) {
        // Kept in a final local, so the listener and the posted runnable keep using this ad even
        // if destroy later sets feedAd to null.
        final TTFeedAd feed = feedAd;
        if (feed != null) {
            // Each callback re-reads mediaListenerWrapper because destroy may clear it. Video
            // start reports the SDK duration times 1000.
            feed.setVideoAdListener(new TTFeedAd.VideoAdListener() {
                @Override
                public void onVideoLoad(TTFeedAd ttFeedAd) {
                    WMNativeAdMediaListenerWrapper wrapper = mediaListenerWrapper;
                    if (wrapper != null) {
                        wrapper.onVideoLoad();
                    }
                }

                @Override
                public void onVideoError(int i, int i1) {
                    final TBError error = TBError.ERROR_ADN_SHOW.copy();
                    error.setMessage(error.getMessage() + String.format("; onVideoError: %d; %d", i, i1));
                    WMNativeAdMediaListenerWrapper wrapper = mediaListenerWrapper;
                    if (wrapper != null) {
                        wrapper.onVideoError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
                    }
                }

                @Override
                public void onVideoAdStartPlay(final TTFeedAd ttFeedAd) {
                    WMNativeAdMediaListenerWrapper wrapper = mediaListenerWrapper;
                    if (wrapper != null && ttFeedAd != null) {
                        wrapper.onVideoStart((long) (ttFeedAd.getVideoDuration() * 1000));
                    }
                }

                @Override
                public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                    WMNativeAdMediaListenerWrapper wrapper = mediaListenerWrapper;
                    if (wrapper != null) {
                        wrapper.onVideoPause();
                    }
                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                    WMNativeAdMediaListenerWrapper wrapper = mediaListenerWrapper;
                    if (wrapper != null) {
                        wrapper.onVideoResume();
                    }
                }

                @Override
                public void onProgressUpdate(long l, long l1) {
                    // Progress is stored even without a wrapper, so getVideoDuration can still
                    // fall back to l1.
                    currentProgress = l;
                    videoDuration = l1;
                    WMNativeAdMediaListenerWrapper wrapper = mediaListenerWrapper;
                    if (wrapper != null) {
                        wrapper.onVideoProgressUpdate(l, l1);
                    }
                }

                @Override
                public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                    WMNativeAdMediaListenerWrapper wrapper = mediaListenerWrapper;
                    if (wrapper != null) {
                        wrapper.onVideoCompleted();
                    }
                }


            });

            if (container != null) {
                // Runs later on the container's message queue. If the container width is still 0
                // then, resizeAdView leaves the size alone.
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        if (feed == null) {
                            return;
                        }

                        int containerWidth = container.getWidth();
                        int adWidth = feed.getAdViewWidth();
                        // If adHeight is 0 the ratio is infinite and the computed height is 0, so
                        // the container is not resized in that case either.
                        int adHeight = feed.getAdViewHeight();

                        // Height is derived from the width and the ad's aspect ratio, so a
                        // 1080-wide container with a 640x360 ad gets a height of 607. An unknown
                        // size (0) gives a height of 0, which leaves the container as it is.
                        resizeAdView(container, containerWidth, adWidth == 0 ? 0 : (int) (containerWidth / ((double)adWidth / (double)adHeight)));

                        // The SDK ad view is first detached from any ViewGroup parent, because
                        // Android refuses to add a view that still has a parent. Only if it is
                        // then parentless are the container's children cleared and the ad added,
                        // leaving it as the single child.
                        View adView = feed.getAdView();
                        if (adView != null) {

                            if (adView.getParent() != null && adView.getParent() instanceof ViewGroup) {
                                ((ViewGroup)adView.getParent()).removeView(adView);
                            }

                            if (adView.getParent() == null ) {
                                container.removeAllViews();
                                container.addView(adView);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 注册广告点击与曝光视图，下载类广告同时注册下载监听
     */
    @Override
    public void bindViewForInteraction(Context context, View container, List clickViews, List creativeViews, View dislikeView) {
        if (feedAd != null) {
            // General clicks and creative clicks both report the same click callback. container
            // must be a ViewGroup or the cast fails.
            feedAd.registerViewForInteraction((ViewGroup) container, clickViews, creativeViews, dislikeView, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    callNativeAdClick();
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    callNativeAdClick();
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    callNativeAdShow();
                }
            });

            // Only SDK type 4 gets an Activity for the download and the APK download callbacks.
            int interactionType = feedAd.getInteractionType();
            if (interactionType == 4) { // 下载

                // 设置下载所用的 Activity
                if (activityRef != null && activityRef.get() != null) {
                    // The Activity is passed only while the weak reference still holds it.
                    feedAd.setActivityForDownloadApp((Activity) activityRef.get());
                }

                feedAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        callNativeAdAPKDownloadIdle();
                    }

                    @Override
                    public void onDownloadActive(long l, long l1, String s, String s1) {
                        callNativeAdAPKDownloadActive(l, l1, s, s1);
                    }

                    @Override
                    public void onDownloadPaused(long l, long l1, String s, String s1) {
                        callNativeAdAPKDownloadPaused(l, l1, s, s1);
                    }

                    @Override
                    public void onDownloadFailed(long l, long l1, String s, String s1) {
                        callNativeAdAPKDownloadFailed(l, l1, s, s1);
                    }

                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {
                        callNativeAdAPKDownloadFinished(l, s, s1);
                    }

                    @Override
                    public void onInstalled(String s, String s1) {
                        callNativeAdAPKDownloadInstalled(s, s1);
                    }
                });
            }
        }

        // Attached even when feedAd is null. The listener is whatever bindDislikeDialog last
        // created, or null if that method has not run.
        if (dislikeView != null) {
            dislikeView.setOnClickListener(dislikeClickListener);
        }
    }

    /**
     * 返回穿山甲原始广告对象
     */
    @Override
    public Object getOriginNativeAdData() {
        return feedAd;
    }

    /**
     * 释放广告资源
     */
    @Override
    public void destroy() {
        // After the base class, the SDK ad is destroyed and its activity and listeners are cleared
        // before the reference is dropped. The wrapper, dislike listener and activity reference go
        // next, so later bind calls find nothing to act on.
        super.destroy();

        if (feedAd != null) {
            feedAd.destroy();
            feedAd.setActivityForDownloadApp(null);
            feedAd.setVideoAdListener(null);
            feedAd.setDownloadListener(null);
            feedAd = null;
        }

        if (mediaListenerWrapper != null) {
            mediaListenerWrapper.destroy();
            mediaListenerWrapper = null;
        }
        dislikeClickListener = null;
        activityRef = null;
    }

    @Override
    public void setVideoProgressUpdateInterval(int progressUpdateInterval) {
        // Creates the wrapper on demand, which also happens after destroy or when the constructor
        // got a null ad.
        if (mediaListenerWrapper == null) {
            mediaListenerWrapper = new WMNativeAdMediaListenerWrapper(this);
        }
        mediaListenerWrapper.setVideoProgressUpdateInterval(progressUpdateInterval);
    }

    /**
     * Changes only the width and height of the existing layout params, and a 0 in either one skips
     * the call. Parents other than FrameLayout, RelativeLayout or LinearLayout leave the view
     * unchanged. The params are cast to the parent's type, so they must match that type.
     */
    public void resizeAdView(View adView, int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }

        ViewParent parentView = adView.getParent();
        if (parentView instanceof FrameLayout) {
            FrameLayout.LayoutParams lLayoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
            lLayoutParams.width = width;
            lLayoutParams.height = height;
            adView.setLayoutParams(lLayoutParams);
        } else if (parentView instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lLayoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
            lLayoutParams.width = width;
            lLayoutParams.height = height;
            adView.setLayoutParams(lLayoutParams);
        } else if (parentView instanceof LinearLayout) {
            LinearLayout.LayoutParams lLayoutParams = (LinearLayout.LayoutParams) adView.getLayoutParams();
            lLayoutParams.width = width;
            lLayoutParams.height = height;
            adView.setLayoutParams(lLayoutParams);
        }
    }
}
