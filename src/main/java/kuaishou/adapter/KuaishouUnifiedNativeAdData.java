/*
 * Adapts a Kuaishou KsNativeAd into the host's self-rendered native ad, where the app supplies its
 * own views. The constructor copies title, call-to-action text, description, icon, images, privacy
 * info and video size into the host model, starts loading the source logo, gives the host player
 * the video URL plus start and end reporting, and listens for downloads on interaction type 1 ads.
 * bindViewForInteraction registers click areas and creates the SDK video view; bindMediaView can
 * only place the video view that an earlier bindViewForInteraction stored. bindImageViews loads
 * images straight into the given views.
 */
package kuaishou.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.czhj.sdk.common.utils.ImageManager;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdData;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KuaishouUnifiedNativeAdData extends WMCustomNativeAdData {

    /**
     * Set by bindViewForInteraction and read by bindMediaView; held weakly so this object does not
     * keep the SDK's video view alive.
     */
    public WeakReference videoViewRef;
    public KsNativeAd nativeAd;
    /**
     * When true, click, creative and video views are all registered with value 2; when false they
     * get 1, 3 and 3.
     */
    public boolean clickableVideo;
    /**
     * Passed to the SDK's video play config when bindViewForInteraction creates the video view.
     */
    public boolean videoSoundEnabled;

    public KuaishouUnifiedNativeAdData(Context context, KsNativeAd ad, boolean clickableVideo, boolean videoSoundEnabled) {
        if (ad == null) return;
        this.clickableVideo = clickableVideo;
        this.videoSoundEnabled = videoSoundEnabled;
        this.nativeAd = ad;
        setIsExpressAd(false);//自渲染
        setIsNativeDrawAd(false);//非draw
        // Only interaction type 1 keeps its code; every other value, including 0, becomes 2,
        // unlike the feed and draw wrappers, which map unknown codes to 0.
        if (ad.getInteractionType() == 1) {
            setInteractionType(1);
        } else {
            setInteractionType(2);
        }
        // Same material mapping as the template wrappers: 2 and 3 kept, 1 or 8 to 4, else 0.
        if (ad.getMaterialType() == 2) {
            setAdPatternType(2);
        } else if (ad.getMaterialType() == 3) {
            setAdPatternType(3);
        } else if (ad.getMaterialType() == 1 || ad.getMaterialType() == 8) {
            setAdPatternType(4);
        } else {
            setAdPatternType(0);
        }
        // Interaction type 1 titles the ad with the app name; any other type uses the product
        // name.
        if (ad.getInteractionType() == 1) {
            setTitle(ad.getAppName());
        } else {
            setTitle(ad.getProductName());
        }
        // A non-empty action description from the SDK wins; otherwise a fixed label is used, one
        // for interaction type 1 and another for all other types.
        if (!TextUtils.isEmpty(ad.getActionDescription())) {
            setCTAText(ad.getActionDescription());
        } else if (ad.getInteractionType() == 1) {
            setCTAText("\u7acb\u5373\u4e0b\u8f7d");
        } else {
            setCTAText("\u67e5\u770b\u8be6\u60c5");
        }
        List<KsImage> ksImages = ad.getImageList();
        // A null image list is treated as empty, so the host gets empty lists rather than null.
        if (ksImages == null) ksImages = new ArrayList<>();
        List<WMImage> imageList = new ArrayList<>();
        List<String> imageUrlList = new ArrayList<>();
        for (KsImage image : ksImages) {
            // Null entries are skipped for both lists, which keeps imageList and imageUrlList the
            // same length and order; for [a, null, b] both hold two items, for a and b.
            if (image != null) {
                imageUrlList.add(image.getImageUrl());
                // Each wrapper reads the KsImage on every call rather than storing its values
                // here.
                imageList.add(new WMImage() {
                    @Override
                    public boolean isValid() {
                        return image.isValid();
                    }

                    @Override
                    public int getHeight() {
                        return image.getHeight();
                    }

                    @Override
                    public int getWidth() {
                        return image.getWidth();
                    }

                    @Override
                    public String getImageUrl() {
                        return image.getImageUrl();
                    }
                });
            }
        }
        setImageList(imageList);
        setImageUrlList(imageUrlList);
        setDesc(ad.getAdDescription());
        setIconUrl(ad.getAppIconUrl());
        setAppInfo(new WMNativePrivacyInfo(ad.getAppName(), ad.getAppVersion(), ad.getAppPackageSize(), ad.getAppPackageName(), ad.getCorporationName(),
                ad.getAppPrivacyUrl(), ad.getPermissionInfo(), ad.getPermissionInfoUrl(), ad.getIntroductionInfoUrl()));
        // The source logo is fetched only when a context is given; the bitmap is set whenever the
        // loader calls back, and a failed load leaves the logo unset.
        if (context != null) {
            ImageManager.with(context).getBitmap(ad.getAdSourceLogoUrl(0), new ImageManager.BitmapLoadedListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    setAdLogo(bitmap);
                }

                @Override
                public void onBitmapLoadFailed() {
                    //do nothing
                }
            });
        }

        setVideoHeight(ad.getVideoHeight());
        setVideoWidth(ad.getVideoWidth());

        // Only video start and completion are reported back to the SDK; preload, pause, resume and
        // error reports from the host player are dropped.
        setCustomizeVideo(new WMNativeAdData.CustomizeVideo() {

            @Override
            public String getVideoUrl() {
                return ad.getVideoUrl();
            }

            @Override
            public void reportVideoCompleted() {
                ad.reportAdVideoPlayEnd();
            }

            @Override
            public void reportVideoPreload() {

            }

            @Override
            public void reportVideoPause(long playPosition) {

            }

            @Override
            public void reportVideoResume(long playPosition) {

            }

            @Override
            public void reportVideoStart() {
                ad.reportAdVideoPlayStart();
            }

            @Override
            public void reportVideoError(long playPosition, int errorCode, int extraCode) {

            }
        });
        // Download events are tracked only for interaction type 1 ads. Progress, finish and
        // failure send a fixed total of 100, failure also a fixed 50, with an empty string and the
        // app name; a download start is not forwarded.
        if (ad.getInteractionType() == 1) {
            ad.setDownloadListener(new KsAppDownloadListener() {
                @Override
                public void onIdle() {
                    callNativeAdAPKDownloadIdle();
                }

                @Override
                public void onDownloadStarted() {

                }

                @Override
                public void onProgressUpdate(int i) {
                    callNativeAdAPKDownloadActive(100, i, "", ad.getAppName());
                }

                @Override
                public void onDownloadFinished() {
                    callNativeAdAPKDownloadFinished(100, "", ad.getAppName());
                }

                @Override
                public void onDownloadFailed() {
                    callNativeAdAPKDownloadFailed(100, 50, "", ad.getAppName());
                }

                @Override
                public void onInstalled() {
                    callNativeAdAPKDownloadInstalled("", ad.getAppName());
                }
            });
        }
    }


    @Override
    public void destroy() {
        super.destroy();
        // Without the ad, the bind methods do nothing and getVideoDuration falls back to the base
        // class; the weakly held video view is left as is.
        if (nativeAd != null) nativeAd = null;
    }

    @Override
    public Object getOriginNativeAdData() {
        return nativeAd;
    }

    @Override
    public void bindImageViews(Context context, List imageViews, int defaultBgID) {
        // imageViews must be non-null. Material type 2 fills only the first view from the first
        // image; type 3 fills as many views as there are both views and images; any other type
        // binds nothing.
        if (nativeAd != null && !imageViews.isEmpty()) {
            if (nativeAd.getMaterialType() == 2) {
                if (nativeAd.getImageList() != null) {
                    KsImage image = nativeAd.getImageList().get(0);
                    if (image != null && image.isValid()) {
                        ImageManager.with(context).load(image.getImageUrl()).placeholder(defaultBgID).error(defaultBgID).into(((ImageView) imageViews.get(0)));
                    }
                }
            } else if (nativeAd.getMaterialType() == 3) {
                if (nativeAd.getImageList() != null) {
                    // For 2 views and 3 images minSize is 2, so only the first two images load and
                    // the third is ignored.
                    int minSize = Math.min(imageViews.size(), nativeAd.getImageList().size());
                    for (int i = 0; i < minSize; i++) {
                        KsImage image = nativeAd.getImageList().get(i);
                        // A null or invalid image leaves its view untouched; defaultBgID serves as
                        // both placeholder and error image.
                        if (image != null && image.isValid()) {
                            ImageManager.with(context).load(image.getImageUrl()).placeholder(defaultBgID).error(defaultBgID).into(((ImageView) imageViews.get(i)));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void bindMediaView(Context context, ViewGroup mediaView) {
        if (nativeAd != null) {
            // The playback listener is set on every call and forwards each SDK video event to the
            // host, with play-ready reported as a video load.
            nativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
                @Override
                public void onVideoPlayStart() {
                    callNativeAdVideoStart();
                }

                @Override
                public void onVideoPlayPause() {
                    callNativeAdVideoPause();
                }

                @Override
                public void onVideoPlayResume() {
                    callNativeAdVideoResume();
                }

                @Override
                public void onVideoPlayComplete() {
                    callNativeAdVideoCompleted();
                }

                @Override
                public void onVideoPlayError(int i, int i1) {
                    TBError tbError = TBError.ERROR_ADN_SHOW.copy();
                    // The SDK's two codes are appended to the ERROR_ADN_SHOW message, so codes 1
                    // and 2 give "; onVideoPlayError: 1; 2", and the result is sent as a video
                    // error.
                    tbError.setMessage(tbError.getMessage() + String.format("; onVideoPlayError: %d; %d", i, i1));
                    callNativeAdVideoError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
                }

                @Override
                public void onVideoPlayReady() {
                    callNativeAdVideoLoad();
                }
            });
            // Nothing is placed unless bindViewForInteraction has already stored a video view and
            // that view has not been collected.
            if (mediaView != null && videoViewRef != null) {
                //检查视频View是否需要回收
                View vv = (View) videoViewRef.get();
                if (vv != null) {
                    // The view is first detached from any current parent, because Android will not
                    // add a view that already has a parent.
                    if (vv.getParent() != null && vv.getParent() instanceof ViewGroup) {
                        ((ViewGroup) vv.getParent()).removeView(vv);
                    }
                    // The container is emptied so the video view becomes its only child, at full
                    // width and its own height.
                    mediaView.removeAllViews();
                    mediaView.addView(vv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }

    @Override
    public void bindViewForInteraction(Context context, View containerView, List clickViews, List creativeViews, View dislikeView) {
        if (nativeAd != null) {
            //交互View注册
            Map<View, Integer> viewInteractiveMap = new HashMap<>();
            // Click views get 2 when the video is clickable and 1 otherwise; creative views are
            // put afterwards with 2 or 3, so a view in both lists ends up with the creative value.
            if (clickViews != null && !clickViews.isEmpty()) {
                for (int j = 0; j < clickViews.size(); j++) {
                    if (clickableVideo) {
                        viewInteractiveMap.put(((View) clickViews.get(j)), 2);
                    } else {
                        viewInteractiveMap.put(((View) clickViews.get(j)), 1);
                    }
                }
            }
            if (creativeViews != null && !creativeViews.isEmpty()) {
                for (int j = 0; j < creativeViews.size(); j++) {
                    if (clickableVideo) {
                        viewInteractiveMap.put(((View) creativeViews.get(j)), 2);
                    } else {
                        viewInteractiveMap.put(((View) creativeViews.get(j)), 3);
                    }
                }
            }
            // Each call creates a new video view with the configured sound setting and
            // dataFlowAutoStart set, and keeps it weakly for bindMediaView.
            View videoView = nativeAd.getVideoView(context, new KsAdVideoPlayConfig.Builder().videoSoundEnable(videoSoundEnabled)
                    .dataFlowAutoStart(true).build());
            if (videoView != null) {
                videoViewRef = new WeakReference(videoView);
            }
            KsNativeAd.AdInteractionListener adInteractionListener = new KsNativeAd.AdInteractionListener() {
                public static String unifiedAdClickedText() {
                    return "onAdClicked";
                }

                public static String unifiedAdShowText() {
                    return "onAdShow";
                }

                @Override
                public void onAdShow(KsNativeAd ksNativeAd) {
                    LogFactory.getLogger().i("kuaishou.KsNativeUnifiedAdData", () -> unifiedAdShowText());
                    callNativeAdShow();
                }

                @Override
                public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                    LogFactory.getLogger().i("kuaishou.KsNativeUnifiedAdData", () -> unifiedAdClickedText());
                    callNativeAdClick();
                }

                @Override
                public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                    // Always returns false, and the two dialog callbacks below do nothing.
                    return false;
                }

                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }
            };
            // Only an Activity context uses the map-based registration that carries the per-view
            // values; any other context falls back to list-based registration.
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            }
            if (activity != null) {
                // The video view joins the map with the same value as creative views.
                if (videoView != null) {
                    if (clickableVideo) {
                        viewInteractiveMap.put(videoView, 2);
                    } else {
                        viewInteractiveMap.put(videoView, 3);
                    }
                }
                // containerView must be a ViewGroup, since it is cast both here and in the
                // fallback below.
                nativeAd.registerViewForInteraction(activity, (ViewGroup) containerView, viewInteractiveMap, adInteractionListener);
            } else {
                if (clickViews != null) {
                    // This path appends the video view to the caller's own clickViews list, and
                    // registers nothing at all when clickViews is null.
                    if (videoView != null) clickViews.add(videoView);//添加到点击区注册
                    nativeAd.registerViewForInteraction((ViewGroup) containerView, clickViews, adInteractionListener);
                }
            }
            if (dislikeView != null) {
                dislikeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dislike view only reports to the host with index 0, the label
                        // "kuaishou" and a true flag; it hides no view itself.
                        callNativeAdDislikeSelect(0, "kuaishou", true);
                    }
                });
            }
        }

    }

    @Override
    public long getVideoDuration() {
        if (nativeAd != null) {
            // The SDK duration is multiplied by 1000 as a long, so 15 becomes 15000; without an ad
            // the base class value is returned.
            return nativeAd.getVideoDuration() * 1000L;
        }
        return super.getVideoDuration();
    }
}
