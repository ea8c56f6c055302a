/*
 * Loads and shows Baidu interstitial ads by reading the placementId from the server config and
 * handing work to an express or full-screen implementation chosen by interstitial subtype. Each
 * implementation is built with this adapter, and show, bidding results, media options and destroy
 * are all delegated to it. loadAd must run before showAd, because the implementation is null until
 * a supported subtype is loaded. When showAd receives auto_close_callback "1", the lifecycle hooks
 * weakly record Baidu SDK activities opened during the show. They fire the close callback once the
 * last recorded activity is destroyed.
 */
package com.velrilio.baidu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 百度插屏广告适配器
 */
public class InterstitialAdAdapter extends WMCustomInterstitialAdapter {

    /**
     * Replaced on every loadAd from serverExtra "placementId" and used in the log messages.
     */
    public String placementId;
    /**
     * Prefix matched against activity class names to tell SDK-hosted ad screens from the app's own
     * activities.
     */
    public final String baiduSdkPackage = "com.baidu.mobads.sdk";
    /**
     * Null until loadAd accepts a subtype and again after destroyAd, so isReady returns false in
     * both states.
     */
    public BaseInterstitialAdapter interstitialAd;
    /**
     * Only changed when showAd's extra contains the key, where "1" gives true and any other value
     * false; without the key the previous value is kept.
     */
    public boolean autoCloseCallback;
    /**
     * True from dispatching showAd until onInterstitialAdClose, which lets the close callback fire
     * at most once per show.
     */
    public boolean isShowing;
    /**
     * Weak references let recorded activities be collected; the list holds SDK activities created
     * during the current show.
     */
    public final ArrayList<WeakReference<Activity>> activityRefs = new ArrayList<>();

    /**
     * Passed to the logger as a supplier, so the string is only built when the logger asks for it.
     */
    public final String describeLoad(int interstitialAdType) {
        return "loadAd: " + placementId + ":" + interstitialAdType;
    }

    public static String describeBidResult(WMBidResult bidResult) {
        return "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm;
    }

    public static String describeBiddingInfo(LinkedHashMap bidding) {
        return "notifyBiddingResult info: " + bidding;
    }

    public static String describeCreate(Activity a) {
        return "onCreate: " + a;
    }

    public static String describeDestroy(Activity a) {
        return " onDestroy: remove " + a;
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void loadAd(Context activity, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            placementId = (String) serverExtra.get("placementId");
            // Read before the placement check so that the load log line includes the subtype.
            final int interstitialAdType = getInterstitialAdType();
            LogFactory.getLogger().i("baidu.InterstitialAdAdapter", () -> describeLoad(interstitialAdType));
            // A null or empty placement fails the load with internal code 141 and creates no
            // implementation.
            if (TextUtils.isEmpty(placementId)) {
                TBError tmpError = TBError.ERROR_ADN_LOAD.copy();
                tmpError.setInternalCode(141);
                tmpError.setMessage(tmpError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tmpError.getErrorCode(), tmpError.getExtraErrorCode(), tmpError.getMessage()));
                return;
            }
            // Subtypes 0 and 2 share the express implementation and 1 uses full-screen; any other
            // value, e.g. 3, fails with internal code 144.
            if (interstitialAdType == 0 || interstitialAdType == 2) {
                interstitialAd = new BdInterstitialAdExpress(this);
            } else if (interstitialAdType == 1) {
                interstitialAd = new BdInterstitialAdFullScreen(this);
            } else {
                TBError tmpError = TBError.ERROR_ADN_LOAD.copy();
                tmpError.setInternalCode(144);
                tmpError.setMessage(tmpError.getMessage() + ": 下发广告位子类型不支持");
                callLoadFail(new WMAdapterError(tmpError.getErrorCode(), tmpError.getExtraErrorCode(), tmpError.getMessage()));
                return;
            }
            interstitialAd.loadAd(activity, placementId, localExtra, serverExtra);
        } catch (Throwable t) {
            if (LogFactory.getLogger().isDebug()) {
                t.printStackTrace();
            }
            TBError tmpError = TBError.ERROR_ADN_LOAD.copy();
            tmpError.setInternalCode(142);
            tmpError.setMessage(tmpError.getMessage() + ": 调用三方 load 方法异常崩溃: " +
                    t.getMessage());
            callLoadFail(new WMAdapterError(tmpError.getErrorCode(), tmpError.getExtraErrorCode(), tmpError.getMessage()));
        }
    }



    @Override
    public void showAd(Activity activity, HashMap<String, String> setting, Map<String, Object> extra) {
        try {
            LogFactory.getLogger().i("baidu.InterstitialAdAdapter", this::describeShow);
            // A missing key keeps the setting from an earlier show.
            if (extra.containsKey("auto_close_callback")) {
                autoCloseCallback = "1".equals(extra.get("auto_close_callback"));
            }
            // When not ready the play-error callback gets ERROR_ADN_NOT_READY and isShowing stays
            // false, so lifecycle tracking and the close callback stay inactive.
            if (interstitialAd != null && interstitialAd.isReady()) {
                // Set before delegating so that SDK activities created while showAd runs already
                // see the ad as showing.
                isShowing = true;
                interstitialAd.showAd(activity, setting, extra);
            } else {
                TBError tmpError = TBError.ERROR_ADN_NOT_READY;
                callVideoAdPlayError(new WMAdapterError(tmpError.getErrorCode(), tmpError.getMessage()));
            }

        } catch (Throwable t) {
            // The throwable's message goes into the internal message, not the public one, under
            // internal code 163.
            TBError tmpError = TBError.ERROR_ADN_SHOW.copy();
            tmpError.setInternalCode(163);
            tmpError.setMessage(tmpError.getMessage() + "; " + "渠道展示崩溃异常");
            tmpError.setInternalMsg(t.getMessage());
            callVideoAdPlayError(new WMAdapterError(tmpError.getErrorCode(), tmpError.getExtraErrorCode(),
                    tmpError.getMessage()));
        }
    }

    @Override
    public Object getChannelObject() {
        return interstitialAd.getChannelObject();
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Before a load or after destroyAd, the base class options are returned.
        if (interstitialAd != null) {
            return interstitialAd.getMediaExtraOption();
        }
        return super.getMediaExtraOption();
    }

    public final String describeShow() {
        return "showAd: " + placementId;
    }

    public void onInterstitialAdClose() {
        // Clearing the flag before the callback makes repeated calls for the same show do nothing.
        if (isShowing) {
            isShowing = false;
            callVideoAdClosed();
        }
    }
    

    @Override
    public void notifyBiddingResult(final WMBidResult bidResult) {

        try {
            LogFactory.getLogger().i("baidu.InterstitialAdAdapter", () -> describeBidResult(bidResult));
            // A null bidResult or an unloaded ad is ignored; the bidding info comes from
            // AdapterProxy.castBiddingInfo.
            if (interstitialAd != null && bidResult != null) {
                final LinkedHashMap bidding = AdapterProxy.castBiddingInfo(bidResult);

                LogFactory.getLogger().d("baidu.InterstitialAdAdapter", () -> describeBiddingInfo(bidding));
                if (bidResult.isWin) {
                    // String.valueOf turns a missing "ecpm" entry into the text "null".
                    interstitialAd.win(String.valueOf(bidding.get("ecpm")), bidding);
                } else {
                    // A loss reports only the "reason" entry.
                    interstitialAd.loss(String.valueOf(bidding.get("reason")), bidding);
                }
            }

        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void destroyAd() {
        super.destroyAd();
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Clearing the reference makes isReady false and getMediaExtraOption fall back to the
            // base class.
            interstitialAd = null;
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Records an activity only while an auto-close show is active; a null activity maps to an
        // empty name, which never matches the prefix.
        if (autoCloseCallback && isShowing) {
            String name = activity != null ? activity.getClass().getName() : "";
            if (name.startsWith(baiduSdkPackage)) {
                LogFactory.getLogger().i("baidu.InterstitialAdAdapter", () -> describeCreate(activity));
                activityRefs.add(new WeakReference<>(activity));
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Runs even when not showing, but can only remove activities recorded in onCreate.
        if (autoCloseCallback) {
            String name = activity != null ? activity.getClass().getName() : "";
            boolean match = name.startsWith(baiduSdkPackage);
            if (match) {
                for (WeakReference<Activity> reference : activityRefs) {
                    // A reference whose activity was already collected returns null and never
                    // matches.
                    if (activity.equals(reference.get())) {
                        LogFactory.getLogger().i("baidu.InterstitialAdAdapter", () -> describeDestroy(activity));
                        // The loop breaks straight after removing, so iteration never continues
                        // over the changed list.
                        activityRefs.remove(reference);
                        // For example, with two SDK activities recorded, destroying the first
                        // leaves one and no close fires; destroying the second empties the list
                        // and triggers the close callback.
                        if (activityRefs.isEmpty()) {
                            onInterstitialAdClose();
                        }
                        break;
                    }
                }
            }
        }
    }
}
