/*
 * Wraps an ad network template view as an aggregation-layer native ad. The constructor hands the
 * view to the base class, marks the ad as express, maps the network pattern type, and registers
 * this object as media listener only for network pattern type 2. Video callbacks from the view go
 * to the base class's callNativeAdVideo methods. Click, dislike, show and render results reach the
 * base class only when outside code calls the report methods. destroy releases the view and nulls
 * the field, after which render does nothing and getOriginNativeAdData returns null.
 */
package app.nativead;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.util.AdError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

public class ExpressNativeAd extends WMCustomNativeAdData implements NativeExpressMediaListener {

    public NativeExpressADView expressAdView;

    /**
     * A null view leaves the field and all base-class settings untouched, so the ad carries no
     * view and no pattern type.
     */
    public ExpressNativeAd(NativeExpressADView expressAdView) {
        if (expressAdView != null) {
            this.expressAdView = expressAdView;
            setExpressAdView(expressAdView);
            setIsExpressAd(true);
            setIsNativeDrawAd(false);
            setInteractionType(0);
            // 广点通素材类型映射为聚合素材类型
            switch (expressAdView.getBoundData().getAdPatternType()) {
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
                    break;
            }
            // 广点通模板广告视频类型回调
            if (expressAdView.getBoundData().getAdPatternType() == 2) {
                expressAdView.setMediaListener(this);
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        NativeExpressADView expressAdView = this.expressAdView;
        if (expressAdView != null) {
            // Nulling the field afterwards makes a repeated destroy skip this block and makes
            // render a no-op.
            expressAdView.setDownloadConfirmListener(null);
            expressAdView.destroy();
            this.expressAdView = null;
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        return expressAdView;
    }

    @Override
    public void onVideoInit(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onVideoLoading(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onVideoCached(NativeExpressADView nativeExpressADView) {
        // The video is reported as loaded to the base class when it is cached, not when
        // onVideoReady fires.
        callNativeAdVideoLoad();
    }

    @Override
    public void onVideoReady(NativeExpressADView nativeExpressADView, long videoDuration) {
    }

    @Override
    public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
    }

    @Override
    public void onVideoStart(NativeExpressADView nativeExpressADView) {
        callNativeAdVideoStart();
    }

    @Override
    public void onVideoPause(NativeExpressADView nativeExpressADView) {
        callNativeAdVideoPause();
    }

    @Override
    public void onVideoComplete(NativeExpressADView nativeExpressADView) {
        callNativeAdVideoCompleted();
    }

    @Override
    public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {
        TBError copy = TBError.ERROR_ADN_SHOW.copy();
        // The callback name is appended to the template message, plus code and text when adError
        // is non-null. For example, code 5 with text x gives "; onVideoError: 5; x".
        copy.setMessage(copy.getMessage() + (adError == null ? "; onVideoError" : String.format("; onVideoError: %d; %s", adError.getErrorCode(), adError.getErrorMsg())));
        callNativeAdVideoError(new WMAdapterError(copy.getErrorCode(), copy.getMessage()));
    }

    public void reportClick() {
        callNativeAdClick();
    }

    public void reportDislike() {
        // Dislike is always reported with index 0, the literal tag and true, whatever the user
        // picked.
        callNativeAdDislikeSelect(0, "gdt", true);
    }

    public void reportShow() {
        callNativeAdShow();
    }

    @Override
    public void render() {
        if (expressAdView != null) {
            expressAdView.render();
        }
    }

    public void reportRenderSuccess() {
        if (expressAdView != null) {
            // Size is the view's measured width and height, which are 0 if the view has not been
            // measured yet.
            callNativeAdRenderSuccess(expressAdView, expressAdView.getMeasuredWidth(), expressAdView.getMeasuredHeight());
        } else {
            // After destroy, success is still reported, but with a null view and a size of 0 by 0.
            callNativeAdRenderSuccess(null, 0, 0);
        }
    }

    public void reportRenderFail() {
        // A render failure is reported through the show-error callback, not a render callback,
        // with "; onRenderFail" appended.
        TBError copy = TBError.ERROR_ADN_SHOW.copy();
        copy.setMessage(copy.getMessage() + "; onRenderFail");
        callNativeAdShowError(new WMAdapterError(copy.getErrorCode(), copy.getMessage()));
    }
}
