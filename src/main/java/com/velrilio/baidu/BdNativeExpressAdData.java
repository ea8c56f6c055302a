/*
 * Wraps one Baidu ExpressResponse as native ad data, copying its view and setting its pattern and
 * interaction type at construction. Listeners set in the constructor forward click, exposure and
 * render results to the parent's callNativeAd* methods, while download-window and privacy events
 * are only logged. bindDislikeDialog adds dislike and close handling tied to an activity, and
 * render starts SDK rendering. destroy releases the response, after which bindDislikeDialog and
 * render do nothing.
 */
package com.velrilio.baidu;

import android.app.Activity;
import android.view.View;

import com.baidu.mobads.sdk.api.ExpressResponse;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

public class BdNativeExpressAdData extends WMCustomNativeAdData {
    /**
     * Null when constructed with null or after destroy; the methods check it before use.
     */
    public ExpressResponse expressResponse;

    public BdNativeExpressAdData(ExpressResponse expressResponse) {
        // With a null response no fields are set and no listeners are registered, leaving the
        // parent's defaults.
        if (expressResponse != null) {
            this.expressResponse = expressResponse;
            setExpressAdView(expressResponse.getExpressAdView());
            setIsExpressAd(true);
            setIsNativeDrawAd(false);
            // Style type 41 maps to pattern 4 and every other style to pattern 0.
            if (expressResponse.getStyleType() == 41) {
                setAdPatternType(4);
            } else {
                setAdPatternType(0);
            }
            // Action types 1 and 3 map to interaction type 2, type 2 maps to 1, and anything else
            // to 0; action type 3, for example, yields 2.
            if (expressResponse.getAdActionType() == 1
                    || expressResponse.getAdActionType() == 3) {
                setInteractionType(2);
            } else if (expressResponse.getAdActionType() == 2) {
                setInteractionType(1);
            } else {
                setInteractionType(0);
            }
            // Clicks, exposures and render results go to the parent's callbacks; union clicks are
            // only logged.
            expressResponse.setInteractionListener(new ExpressResponse.ExpressInteractionListener() {
                @Override
                public void onAdClick() {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData", ()-> describeAdClick());
                    callNativeAdClick();
                }

                @Override
                public void onAdUnionClick() {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData", ()-> describeAdUnionClick());
                }


                @Override
                public void onAdExposed() {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData", ()-> describeAdExposed());
                    callNativeAdShow();
                }


                @Override
                public void onAdRenderSuccess(View view, float viewWidth, float viewHeight) {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData", ()-> describeAdRenderSuccess());
                    callNativeAdRenderSuccess(view, viewWidth, viewHeight);
                }

                @Override
                public void onAdRenderFail(View view, String reason, int code) {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData", ()-> describeAdRenderFail());
                    // The failure is built from the show error, with the SDK's code and reason
                    // appended to its message; code 5 with reason x adds "; onAdRenderFail: 5; x".
                    TBError error = TBError.ERROR_ADN_SHOW.copy();
                    error.setMessage(error.getMessage() + String.format("; onAdRenderFail: %d; %s", code, reason));
                    callNativeAdShowError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
                }
            });
            // Permission, privacy, function and download-window events are only logged; none
            // reaches the parent.
            expressResponse.setAdPrivacyListener(new ExpressResponse.ExpressAdDownloadWindowListener() {
                @Override
                public void onADPermissionShow() {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData", ()-> describePermissionShow());
                }

                @Override
                public void onADPermissionClose() {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData",()-> describePermissionClose());
                }

                @Override
                public void onADPrivacyClick() {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData", ()-> describePrivacyClick());
                }

                @Override
                public void onADFunctionClick() {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData", ()-> describeFunctionClick());
                }

                @Override
                public void adDownloadWindowShow() {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData", ()-> describeDownloadWindowShow());
                }

                @Override
                public void adDownloadWindowClose() {
                    LogFactory.getLogger().i("baidu.BdNativeExpressAdData",()-> describeDownloadWindowClose());
                }
            });
        }
    }

    @Override
    public void bindDislikeDialog(Activity activity) {
        // Binds the activity to the response, then maps dislike window show, item pick and close
        // to the parent's dislike callbacks; does nothing when the response is null or destroyed.
        if (expressResponse != null) {
            expressResponse.bindInteractionActivity(activity);
            expressResponse.setAdDislikeListener(new ExpressResponse.ExpressDislikeListener() {
                @Override
                public void onDislikeWindowShow() {
                    callNativeAdDislikeShow();
                }

                @Override
                public void onDislikeItemClick(String s) {
                    // The SDK reports only the item text, so every pick is passed with index 0.
                    callNativeAdDislikeSelect(0, s, true);
                }

                @Override
                public void onDislikeWindowClose() {
                    callNativeAdDislikeDismiss();
                }
            });

            expressResponse.setAdCloseListener(new ExpressResponse.ExpressCloseListener() {
                @Override
                public void onAdClose(ExpressResponse expressResponse) {
                    // A close from the SDK is reported as a dislike pick with the fixed text
                    // baidu, so the host sees it the same way as a dislike choice.
                    callNativeAdDislikeSelect(0, "baidu", true);
                }
            });
        }
    }

    @Override
    public void destroy() {
        // The SDK response is destroyed and nulled so later render or bind calls become no-ops.
        super.destroy();
        if (expressResponse != null) {
            expressResponse.destroy();
            expressResponse = null;
        }
    }

    @Override
    public void render() {
        // Render results arrive through the render callbacks registered in the constructor.
        if (expressResponse != null) {
            expressResponse.render();
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        // The raw ExpressResponse, or null after destroy or when constructed with null.
        return expressResponse;
    }

    /**
     * Fixed log texts for the listener lambdas, one per SDK event.
     */
    public static String describeAdClick() {
        return "onAdClick";
    }

    public static String describeAdExposed() {
        return "onAdExposed";
    }

    public static String describeAdRenderFail() {
        return "onAdRenderFail";
    }

    public static String describeAdRenderSuccess() {
        return "onAdRenderSuccess";
    }

    public static String describeAdUnionClick() {
        return "onAdUnionClick";
    }

    public static String describePermissionShow() {
        return "onADPermissionShow";
    }

    public static String describePermissionClose() {
        return "onADPermissionClose";
    }

    public static String describePrivacyClick() {
        return "onADPrivacyClick";
    }

    public static String describeFunctionClick() {
        return "onADFunctionClick";
    }

    public static String describeDownloadWindowShow() {
        return "adDownloadWindowShow";
    }

    public static String describeDownloadWindowClose() {
        return "adDownloadWindowClose";
    }
}
