/*
 * Wraps a Kuaishou KsDrawAd as a template-style draw native ad for the host SDK. The constructor
 * turns the ad's interaction and material codes into host codes, attaches a listener that forwards
 * show, click and video events to the matching callNativeAd callbacks, and sets the draw view as
 * the express view. render fetches the draw view again through the weakly held context and reports
 * it as rendered. destroy drops both references, after which render and setVideoMute do nothing.
 */
package kuaishou.adapter;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.KsDrawAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.lang.ref.WeakReference;

public class KuaishouDrawNativeAdData extends WMCustomNativeAdData {

    public KsDrawAd drawAd;
    /**
     * Held weakly so this object does not keep the Context alive; render reads it back and gets
     * null once that context has been collected.
     */
    public WeakReference contextRef;

    public KuaishouDrawNativeAdData(Context context, KsDrawAd drawAd) {
        // A null ad leaves every field unset; destroy, render, setVideoMute and
        // getOriginNativeAdData all cope with a null drawAd.
        if (drawAd == null) return;
        this.drawAd = drawAd;

        this.contextRef = new WeakReference(context);
        setIsExpressAd(true);//模板广告
        setIsNativeDrawAd(true);//draw
        // Interaction codes 1 and 2 pass through unchanged; any other value becomes 0.
        if (drawAd.getInteractionType() == 1) {
            setInteractionType(1);
        } else if (drawAd.getInteractionType() == 2) {
            setInteractionType(2);
        } else {
            setInteractionType(0);
        }
        // Material codes map 2 to 2, 3 to 3, 1 or 8 to 4, and anything else to 0; for example a
        // material type of 8 yields ad pattern 4.
        if (drawAd.getMaterialType() == 2) {
            setAdPatternType(2);
        } else if (drawAd.getMaterialType() == 3) {
            setAdPatternType(3);
        } else if (drawAd.getMaterialType() == 1 || drawAd.getMaterialType() == 8) {
            setAdPatternType(4);
        } else {
            setAdPatternType(0);
        }
        // Each callback logs its event name under one tag, then forwards to the host callback of
        // the same meaning.
        drawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
            public static String adClickedLogText() {
                return "onAdClicked";
            }

            public static String adShowLogText() {
                return "onAdShow";
            }

            public static String videoPlayEndLogText() {
                return "onVideoPlayEnd";
            }

            public static String videoPlayErrorLogText() {
                return "onVideoPlayError";
            }

            public static String videoPlayPauseLogText() {
                return "onVideoPlayPause";
            }

            public static String videoPlayResumeLogText() {
                return "onVideoPlayResume";
            }

            public static String videoPlayStartLogText() {
                return "onVideoPlayStart";
            }

            @Override
            public void onAdShow() {
                LogFactory.getLogger().i("kuaishou.KsNativeDrawAdData", () -> adShowLogText());
                callNativeAdShow();
            }

            @Override
            public void onAdClicked() {
                LogFactory.getLogger().i("kuaishou.KsNativeDrawAdData", () -> adClickedLogText());
                callNativeAdClick();
            }

            @Override
            public void onVideoPlayStart() {
                LogFactory.getLogger().i("kuaishou.KsNativeDrawAdData", () -> videoPlayStartLogText());
                callNativeAdVideoStart();
            }

            @Override
            public void onVideoPlayPause() {
                LogFactory.getLogger().i("kuaishou.KsNativeDrawAdData", () -> videoPlayPauseLogText());
                callNativeAdVideoPause();
            }

            @Override
            public void onVideoPlayResume() {
                LogFactory.getLogger().i("kuaishou.KsNativeDrawAdData", () -> videoPlayResumeLogText());
                callNativeAdVideoResume();
            }

            @Override
            public void onVideoPlayEnd() {
                LogFactory.getLogger().i("kuaishou.KsNativeDrawAdData", () -> videoPlayEndLogText());
                callNativeAdVideoCompleted();
            }

            @Override
            public void onVideoPlayError() {
                LogFactory.getLogger().i("kuaishou.KsNativeDrawAdData", () -> videoPlayErrorLogText());
                // The SDK callback carries no details, so the error is the ERROR_ADN_SHOW code
                // with "; onVideoPlayError" appended to its message.
                TBError tbError = TBError.ERROR_ADN_SHOW.copy();
                tbError.setMessage(tbError.getMessage() + "; onVideoPlayError");
                callNativeAdVideoError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        });

        setExpressAdView(drawAd.getDrawView(context));
    }

    public static String drawRenderSuccessText() {
        return "render: drawView is not null, call render success";
    }

    public static String drawRenderNullViewText() {
        return "render: drawView is null, call render success with null view";
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing both references makes later render and setVideoMute calls no-ops and makes
        // getOriginNativeAdData return null.
        if (drawAd != null) drawAd = null;
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        return drawAd;
    }

    @Override
    public void render() {
        if (drawAd != null) {
            // The context comes from the weak reference, so it can be null here if the caller's
            // context has been collected.
            View view = drawAd.getDrawView((Context) contextRef.get());
            if (view != null) {
                LogFactory.getLogger().i("kuaishou.KsNativeDrawAdData", () -> drawRenderSuccessText());
                // Width and height are the view's measured size, which stays 0 until the view has
                // gone through a measure pass.
                callNativeAdRenderSuccess(view, view.getMeasuredWidth(), view.getMeasuredHeight());
            } else {
                LogFactory.getLogger().i("kuaishou.KsNativeDrawAdData", () -> drawRenderNullViewText());
                // A missing view is still reported as a render success, with a null view and a
                // size of 0 by 0, not as a failure.
                callNativeAdRenderSuccess(null, 0, 0);
            }
        }

    }

    @Override
    public void setVideoMute(boolean mute) {
        // The host's mute flag is inverted into the SDK's sound-enabled flag, so mute true turns
        // sound off.
        if (drawAd != null) drawAd.setVideoSoundEnable(!mute);
    }

}
