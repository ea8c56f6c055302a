/*
 * Adapts a TTNativeExpressAd, a template ad that renders its own view, to the aggregator's
 * WMCustomNativeAdData. The constructor copies the ad's view, turns its interaction type and image
 * mode into the aggregator's codes, marks it as an express ad, and wires the SDK callbacks. It
 * does the wiring through registerListeners and, for draw ads, a video listener, so each SDK event
 * reaches the matching callNativeAd method. render, bindDislikeDialog and destroy act on the held
 * ad. After destroy the reference is null, and render, dislike binding and a second destroy then
 * do nothing.
 */
package ads.csj;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.velrilio.csj.AdapterProxy;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.List;

public class ExpressNativeAdData extends WMCustomNativeAdData {

    /**
     * The wrapped SDK ad. It is null when the constructor got null or after destroy, and every
     * method except registerListeners checks for that.
     */
    public TTNativeExpressAd expressAd;
    /**
     * Set once in the constructor. It decides whether a video listener is attached and is reported
     * through setIsNativeDrawAd.
     */
    public boolean nativeDraw; // 标识是否为 Draw 信息流广告

    /**
     * Treats the ad as a non-draw express ad, so no video listener is installed.
     */
    public ExpressNativeAdData(TTNativeExpressAd ttNativeExpressAd) {
        this(ttNativeExpressAd, false);
    }

    public ExpressNativeAdData(TTNativeExpressAd ttNativeExpressAd, boolean isNativeDraw) {
        this.nativeDraw = isNativeDraw;
        // With a null ad nothing is set up: there is no view, no types and no listeners, and
        // expressAd stays null.
        if (ttNativeExpressAd != null) {
            expressAd = ttNativeExpressAd;

            setExpressAdView(expressAd.getExpressAdView());

            // 穿山甲交互类型转换为聚合交互类型
            int interactionType = expressAd.getInteractionType();
            // SDK codes 2, 3 and 5 become aggregated type 2, 4 becomes 1 and any other value 0.
            // SDK type 4 is also the raw value registerListeners tests before it adds a download
            // listener.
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

            // 穿山甲图片模式转换为聚合广告样式
            int mode = expressAd.getImageMode();
            // Image modes fold into five pattern codes: 2 gives 1, 3 and 16 give 2, 4 gives 3, 5
            // and 15 give 4, and anything else gives 0.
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

            //是否为模板广告
            setIsExpressAd(true);
            setIsNativeDrawAd(nativeDraw);

            // Needs a non-null expressAd, which the enclosing null check guarantees here.
            registerListeners();

            // 穿山甲： 视频播放设置
            if (nativeDraw) {
                expressAd.setCanInterruptVideoPlay(true); // 允许中断视频播放
                // Video events are forwarded only for draw ads. Progress updates and retry clicks
                // are dropped.
                expressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                    @Override
                    public void onVideoLoad() {
                        callNativeAdVideoLoad();
                    }

                    @Override
                    public void onVideoError(int i, int i1) {
                        // The message is the base show-error text with both SDK codes appended, so
                        // codes 3 and 5 add "; onVideoError: 3; 5". The base error code is kept.
                        TBError error = TBError.ERROR_ADN_SHOW.copy();
                        error.setMessage(error.getMessage() + String.format("; onVideoError: %d; %d", i, i1));
                        callNativeAdVideoError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
                    }

                    @Override
                    public void onVideoAdStartPlay() {
                        callNativeAdVideoStart();
                    }

                    @Override
                    public void onVideoAdPaused() {
                        callNativeAdVideoPause();
                    }

                    @Override
                    public void onVideoAdContinuePlay() {
                        callNativeAdVideoResume();
                    }

                    @Override
                    public void onProgressUpdate(long l, long l1) {

                    }

                    @Override
                    public void onVideoAdComplete() {
                        callNativeAdVideoCompleted();
                    }

                    @Override
                    public void onClickRetry() {

                    }
                });
            }
        }
    }

    /**
     * 绑定不喜欢弹窗回调
     */
    @Override
    public void bindDislikeDialog(Activity activity) {
        // Without an Activity no dislike callback is set, so dislike events are not forwarded.
        if (expressAd != null && activity != null) {
            expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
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
    }

    /**
     * Does nothing here, because clicks and impressions for express ads come from the interaction
     * listener installed in registerListeners.
     */
    @Override
    public void bindViewForInteraction(Context context, View container, List clickViews, List creativeViews, View dislikeView) {

    }

    /**
     * 广告渲染
     */
    @Override
    public void render() {
        if (expressAd != null) {
            // The outcome is reported through onRenderSuccess or onRenderFail, set in
            // registerListeners.
            expressAd.render();
        }
    }

    /**
     * 返回穿山甲原始广告对象
     */
    @Override
    public Object getOriginNativeAdData() {
        // Returns null once destroy has run or if the constructor received null.
        return expressAd;
    }


    /**
     * 注册监听器
     */
    public final void registerListeners() {
        // Must only run with a non-null expressAd, because it dereferences the ad without a check.
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                callNativeAdClick();
            }

            @Override
            public void onAdShow(View view, int i) {
                callNativeAdShow();
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                // The SDK error code i goes into the message text, while the mapped code from
                // AdapterProxy.parseLoseReasonCode(s) is passed as a separate argument.
                TBError error = TBError.ERROR_ADN_SHOW.copy();
                error.setMessage(error.getMessage() + String.format("; onRenderFail: %d; %s", i, s));
                callNativeAdShowError(new WMAdapterError(error.getErrorCode(), AdapterProxy.parseLoseReasonCode(s), error.getMessage()));
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                // Passes the rendered view and its two float sizes straight through to the
                // aggregator.
                callNativeAdRenderSuccess(view, v, v1);
            }
        });
        // Only raw SDK interaction type 4, the one the constructor maps to aggregated type 1, gets
        // APK download callbacks.
        if (expressAd.getInteractionType() == 4) {
            expressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    callNativeAdAPKDownloadIdle();
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    callNativeAdAPKDownloadActive(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    callNativeAdAPKDownloadPaused(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    callNativeAdAPKDownloadFailed(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    callNativeAdAPKDownloadFinished(totalBytes, fileName, appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    callNativeAdAPKDownloadInstalled(fileName, appName);
                }
            });
        }
    }

    /**
     * 释放广告资源
     */
    @Override
    public void destroy() {
        // The base class is torn down first, then the SDK ad is destroyed and dropped, so later
        // render or dislike binding calls do nothing.
        super.destroy();
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }
}
