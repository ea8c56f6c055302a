/*
 * Wraps a Kuaishou KsFeedAd as a template-style, non-draw native ad for the host SDK. The
 * constructor sets the feed view as the express view, maps interaction and material codes, and
 * attaches a listener that forwards show, click and dislike events to host callbacks while only
 * logging the download-tips dialog events. render hands a listener to the SDK's render call and
 * reports its outcome through the host's render-success or show-error callbacks. destroy drops the
 * ad and context, after which render does nothing.
 */
package kuaishou.adapter;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.KsFeedAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.lang.ref.WeakReference;

public class KuaishouFeedNativeAdData extends WMCustomNativeAdData {

    public KsFeedAd feedAd;
    public WeakReference contextRef;

    public KuaishouFeedNativeAdData(Context context, KsFeedAd ad) {
        // A null ad leaves all fields unset; destroy, getOriginNativeAdData and render all cope
        // with a null feedAd.
        if (ad == null) return;
        this.feedAd = ad;
        this.contextRef = new WeakReference(context);
        setExpressAdView(ad.getFeedView(context));
        setIsExpressAd(true);//模板广告
        setIsNativeDrawAd(false);
        // Interaction codes 1 and 2 are kept; any other value becomes 0.
        if (ad.getInteractionType() == 1) {
            setInteractionType(1);
        } else if (ad.getInteractionType() == 2) {
            setInteractionType(2);
        } else {
            setInteractionType(0);
        }
        // Material codes 2 and 3 are kept, 1 or 8 become 4, and the rest become 0.
        if (ad.getMaterialType() == 2) {
            setAdPatternType(2);
        } else if (ad.getMaterialType() == 3) {
            setAdPatternType(3);
        } else if (ad.getMaterialType() == 1 || ad.getMaterialType() == 8) {
            setAdPatternType(4);
        } else {
            setAdPatternType(0);
        }
        ad.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            public static String feedAdClickedText() {
                return "onAdClicked";
            }

            public static String feedAdShowText() {
                return "onAdShow";
            }

            public static String feedDislikeClickedText() {
                return "onDislikeClicked";
            }

            public static String feedDownloadTipsDismissText() {
                return "onDownloadTipsDialogDismiss";
            }

            public static String feedDownloadTipsShowText() {
                return "onDownloadTipsDialogShow";
            }

            public static String feedAdShowTipsText() {
                return "onAdShow";
            }

            @Override
            public void onAdClicked() {
                LogFactory.getLogger().i("kuaishou.KsNativeExpressAdData", () -> feedAdClickedText());
                callNativeAdClick();
            }

            @Override
            public void onAdShow() {
                LogFactory.getLogger().i("kuaishou.KsNativeExpressAdData", () -> feedAdShowText());
                callNativeAdShow();
            }

            @Override
            public void onDislikeClicked() {
                LogFactory.getLogger().i("kuaishou.KsNativeExpressAdData", () -> feedDislikeClickedText());
                // A dislike is reported with index 0, the label "kuaishou" and a true flag, the
                // same arguments the unified wrapper sends from its dislike view.
                callNativeAdDislikeSelect(0, "kuaishou", true);
            }

            @Override
            public void onDownloadTipsDialogShow() {
                LogFactory.getLogger().i("kuaishou.KsNativeExpressAdData", () -> feedDownloadTipsShowText());
                // Showing the tips dialog logs two lines, the second reusing the "onAdShow" text;
                // neither dialog event reaches the host.
                LogFactory.getLogger().i("kuaishou.KsNativeExpressAdData", () -> feedAdShowTipsText());
            }

            @Override
            public void onDownloadTipsDialogDismiss() {
                LogFactory.getLogger().i("kuaishou.KsNativeExpressAdData", () -> feedDownloadTipsDismissText());
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Once both references are cleared, render does nothing and getOriginNativeAdData returns
        // null.
        if (feedAd != null) feedAd = null;
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
    }

    @Override
    public Object getOriginNativeAdData() {
        return feedAd;
    }

    @Override
    public void render() {
        if (feedAd != null) {
            // The host gets a render result only when one of these two callbacks runs.
            feedAd.render(new KsFeedAd.AdRenderListener() {
                @Override
                public void onAdRenderSuccess(View view) {
                    if (view != null) {
                        callNativeAdRenderSuccess(view, view.getMeasuredWidth(), view.getMeasuredHeight());
                    } else {
                        // A null view still counts as success, reported with no view and a 0 by 0
                        // size.
                        callNativeAdRenderSuccess(null, 0, 0);
                    }
                }

                @Override
                public void onAdRenderFailed(int i, String s) {
                    // A render failure surfaces as a show error: for code 3 and text "timeout" the
                    // message becomes the ERROR_ADN_SHOW message plus "; onAdRenderFailed: 3;
                    // timeout".
                    TBError tbError = TBError.ERROR_ADN_SHOW.copy();
                    tbError.setMessage(tbError.getMessage() + String.format("; onAdRenderFailed: %d; %s", i, s));
                    callNativeAdShowError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
                }
            });
        }

    }
}
