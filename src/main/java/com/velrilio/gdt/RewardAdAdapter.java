/*
 * Connects a third-party reward video SDK to the mediation framework's custom reward adapter.
 * loadAd builds a RewardVideoAD with this object as its listener, and the SDK callbacks are turned
 * into the framework's call* notifications. adLoaded decides whether an SDK error counts as a load
 * failure or a play error. When the show option auto_close_callback is "1", the close can also
 * come from activity lifecycle: onCreate records ad activities opened while showing, onDestroy
 * removes them, and the close is sent when none remain. adShowing and closeCallbackSent are shared
 * by onADClose, onDestroy and destroyAd, so close fires at most once per show, and showAd resets
 * them.
 */
package com.velrilio.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.czhj.sdk.common.json.JSONSerializer;
import com.qq.e.ads.ADActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * GDT reward ad adapter.
 */
public class RewardAdAdapter extends WMCustomRewardAdapter implements RewardVideoADListener {

    /**
     * SDK ad object, created by loadAd and set to null by destroyAd; it is null before the first
     * load, so every reader checks for null.
     */
    public RewardVideoAD rewardVideoAd;
    // Data of the last reward callback
    public Map rewardInfo;
    /**
     * Taken from sdkParams "placementId" on each load and used only for validation and log
     * messages here.
     */
    public String placementId;

    /**
     * Becomes true only when sdkParams "showDownloadDialog" equals the string "1"; loadAd never
     * sets it back to false, so later loads on this instance keep it.
     */
    public boolean showDownloadDialog;
    // Derive the close callback from the lifecycle of the ad activities
    public boolean autoCloseCallback;
    /**
     * Cleared at the start of each load and in destroyAd, set in onADLoad; onError reads it to
     * tell load failures from play errors.
     */
    public boolean adLoaded;
    // Set when the ad is shown, cleared once the close callback has been sent
    public boolean adShowing;
    // Ensures the close callback is sent only once per show
    public boolean closeCallbackSent;
    // Ad activities created while the ad is showing

    public final ArrayList<WeakReference<Activity>> activityRefs = new ArrayList<>();

    /**
     * Message builders handed to the logger as method references and lambdas instead of prebuilt
     * strings.
     */
    private String describeLoad() {
        return "loadAd: " + placementId;
    }
    private String describeShow() {
        return "showAd: " + placementId;
    }
    private static String describeBidding(WMBidResult result) {
        return "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm;
    }

    private static final String ML_TAG = "gdt.RewardAdAdapter";

    /**
     * Class-name prefix an ADActivity must also carry before onCreate and onDestroy will track it.
     */
    public final String adPackagePrefix = "com.qq.e.ads";

    /**
     * Once an ad object exists, extras come from its getExtraInfo via AdapterProxy.getRequestId;
     * before a load or after destroyAd the superclass value is used.
     */
    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (rewardVideoAd != null) {
            return AdapterProxy.getRequestId(rewardVideoAd.getExtraInfo());
        }
        return super.getMediaExtraOption();
    }

    @Override
    public Map<String, Object> getRewardExtraOption() {
        // Uses the data of the last onReward; for example {"transId": "abc"} gives {"trans_id":
        // "abc"}, while no reward yet or no transId gives null.
        if (rewardInfo != null) {
            Object transId = rewardInfo.get("transId");
            if (transId != null) {
                Map<String, Object> additionalOption = new HashMap<>();
                additionalOption.put("trans_id", transId);
                return additionalOption;
            }
        }
        return null;
    }

    /**
     * @param activity Context
     * @return Bidding information
     */
    @Override
    public Map<String, String> getBiddingToken(Context activity, Map<String, Object> customParams, Map<String, Object> sdkParams) {
        return AdapterProxy.buildBuyerInfo(activity, customParams, sdkParams);
    }

    /**
     * Channel ad object.
     *
     * @return Object
     */
    @Override
    public Object getChannelObject() {
        return rewardVideoAd;
    }

    /**
     * Ad ready?
     *
     * @return boolean
     */
    @Override
    public boolean isReady() {
        // False before any load and after destroyAd, otherwise whatever the SDK's isValid reports.
        return rewardVideoAd != null && rewardVideoAd.isValid();
    }

    /**
     * Validates the placement, then configures and starts an asynchronous SDK load whose outcome
     * arrives through onADLoad or onError. Any throwable during setup, such as a null sdkParams or
     * a non-String placementId failing the cast, is reported as a load failure with internal code
     * 142.
     */
    @Override
    public void loadAd(Context context, Map<String, Object> customParams, Map<String, Object> sdkParams) {
        try {
            placementId = (String) sdkParams.get("placementId");
            LogFactory.getLogger().i(ML_TAG, this::describeLoad);
            // Reset first so that an error for this load is classed as a load failure in onError.
            adLoaded = false;

            // A null or empty placement is reported with internal code 141 and returns before a
            // new ad object is built, so rewardVideoAd keeps any earlier value.
            if (TextUtils.isEmpty(placementId)) {
                // Internal code: 141 (parameter exception)
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(),
                        tbError.getExtraErrorCode(),
                        tbError.getMessage()));
                return;
            }

            Object show = sdkParams.get("showDownloadDialog");
            if (show != null && show.equals("1")) {
                showDownloadDialog = true;
            }

            Object muted = sdkParams.get("autoPlayMuted");
            // The boolean passed to the SDK is true only when autoPlayMuted is the string "0"; a
            // missing or any other value gives false.
            boolean autoPlayMuted = muted != null && muted.equals("0");

            // Bidding type 0 hands the framework's getHbResponseStr to the constructor; every
            // other type uses the plain constructor.
            if (getBiddingType() == 0) {
                rewardVideoAd = new RewardVideoAD(context, placementId, this, autoPlayMuted, getHbResponseStr());
            } else {
                rewardVideoAd = new RewardVideoAD(context, placementId, this, autoPlayMuted);
            }

            // Null means no extra load params, so the SDK defaults stay.
            LoadAdParams params = GdtUtil.getLoadAdParams(this.getClass(), sdkParams);
            if (params != null) {
                rewardVideoAd.setLoadAdParams(params);
            }

            // Kept in its own try so a failure while building verification options, such as
            // serializing customParams, only prints in debug mode and the load still starts.
            try {
                ServerSideVerificationOptions.Builder builder = new ServerSideVerificationOptions.Builder();
                builder.setUserId(getUserId());
                if (customParams != null) {
                    // Custom data is the whole customParams map serialized to JSON; it is left out
                    // when customParams is null.
                    builder.setCustomData(JSONSerializer.Serialize(customParams));
                }
                rewardVideoAd.setServerSideVerificationOptions(builder.build());
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }

            rewardVideoAd.loadAD();
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            // Internal code: 142 (runtime exception)
            TBError tbError = TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage() + ": 调用三方 load 方法异常崩溃: " + e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        // If the auto-close path is tracking a show whose close was not yet sent, the close is
        // sent before teardown so the framework still gets it.
        if (autoCloseCallback && adShowing && !closeCallbackSent) {
            adShowing = false;
            closeCallbackSent = true;
            callVideoAdClosed();
        }
        adLoaded = false;
        super.destroyAd();
        // Removing the download listener and the reference makes isReady false until the next
        // load.
        if (rewardVideoAd != null) {
            rewardVideoAd.setDownloadConfirmListener(null);
            rewardVideoAd = null;
        }
    }

    /**
     * Bidding result notification
     */
    @Override
    public void notifyBiddingResult(WMBidResult winInfo) {
        // Forwards the current ad object, which is null if nothing is loaded, together with this
        // adapter.
        LogFactory.getLogger().i(ML_TAG, () -> describeBidding(winInfo));
        AdapterProxy.notifyBidResult(winInfo, rewardVideoAd, this);
    }

    /**
     * Display the ad.
     *
     * @param activity Activity Context
     */
    @Override
    public void showAd(Activity activity, HashMap<String, String> customParams, Map<String, Object> sdkParams) {
        try {
            LogFactory.getLogger().i(ML_TAG, this::describeShow);

            // Changed only when the key is present, so a missing key keeps the value from an
            // earlier show; only the string "1" turns it on.
            if (sdkParams.containsKey("auto_close_callback")) {
                autoCloseCallback = "1".equals(sdkParams.get("auto_close_callback"));
            }

            // Not ready reports a play error and leaves all show state untouched.
            if (!isReady()) {
                TBError showFailError = TBError.ERROR_ADN_NOT_READY;
                WMAdapterError error = new WMAdapterError(showFailError.getErrorCode(), showFailError.getMessage());
                callVideoAdPlayError(error);
                return;
            }
            // An ad object that has already been shown is refused with ERROR_SHOW_REPEAT, so a new
            // load is needed to show again.
            if (rewardVideoAd.hasShown()) {
                TBError showFailError = TBError.ERROR_SHOW_REPEAT;
                callVideoAdPlayError(new WMAdapterError(showFailError.getErrorCode(), showFailError.getMessage()));
                return;
            }
            int biddingType = getBiddingType();
            // For bidding types 0 and 1 the eCpm from sdkParams is passed to the SDK; a parse
            // failure is swallowed so the show goes on.
            if (biddingType == 0 || biddingType == 1) {
                try {
                    Object ecpmObj = sdkParams.get("eCpm");
                    if (ecpmObj != null) {
                        rewardVideoAd.setBidECPM(NumberUtils.parseInt(ecpmObj));
                    }
                } catch (Exception e) {
                    if (LogFactory.getLogger().isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            // Reset before showAD because onCreate records activities only while adShowing is
            // true, so ad activities opened by this call can be tracked.
            adShowing = true;
            closeCallbackSent = false;
            activityRefs.clear();
            rewardVideoAd.showAD(activity);
        } catch (Throwable e) {
            // Internal code: 163 (runtime exception)
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            // A crash while showing is reported as ERROR_ADN_SHOW with internal code 163, passed
            // as the string "163", and the exception message as internal message.
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    // Destruction of an ad activity; once the last tracked one is gone, the ad counts as closed.
    @Override
    public void onDestroy(Activity activity) {
        try {
            // Matching uses equals against each weak reference's referent, and only the first
            // match is removed; cleared references never match.
            if (autoCloseCallback
                    && activity instanceof ADActivity
                    && activity.getClass().getName().startsWith(adPackagePrefix)) {
                Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
                while (iterator.hasNext()) {
                    if (activity.equals(iterator.next().get())) {
                        LogFactory.getLogger().i(ML_TAG, () -> logDestroy(activity));
                        iterator.remove();
                        break;
                    }
                }
                // For example, if the show opens A then B, destroying A leaves [B] and sends
                // nothing, and destroying B empties the list and sends the close once. A later
                // onADClose then does nothing. If no activity was recorded, the first qualifying
                // destroy while showing is enough.
                if (activityRefs.isEmpty() && adShowing && !closeCallbackSent) {
                    adShowing = false;
                    closeCallbackSent = true;
                    callVideoAdClosed();
                }
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
        super.onDestroy(activity);
    }

    @Override
    public void onVideoComplete() {
        LogFactory.getLogger().i(ML_TAG, RewardAdAdapter::logVideoComplete);
        callVideoAdPlayComplete();
    }

    @Override
    public void onADClose() {
        LogFactory.getLogger().i(ML_TAG, RewardAdAdapter::logClose);
        // Sent only for a show still in progress whose close was not already sent by onDestroy or
        // destroyAd.
        if (adShowing && !closeCallbackSent) {
            adShowing = false;
            closeCallbackSent = true;
            callVideoAdClosed();
        }
    }

    @Override
    public void onADClick() {
        LogFactory.getLogger().i(ML_TAG, RewardAdAdapter::logClick);
        callVideoAdClick();
    }

    @Override
    public void onADExpose() {
        LogFactory.getLogger().i(ML_TAG, RewardAdAdapter::logExpose);
        // The exposure callback, not onADShow, is what reports the ad as shown to the framework.
        callVideoAdShow();
    }

    @Override
    public void onADLoad() {
        LogFactory.getLogger().i(ML_TAG, RewardAdAdapter::logLoad);
        // Set before any notification so that errors from now on count as play errors.
        adLoaded = true;
        if (rewardVideoAd != null && showDownloadDialog) {
            rewardVideoAd.setDownloadConfirmListener(AdapterProxy.DOWNLOAD_CONFIRM_LISTENER);
        }
        // For bidding type 1 the SDK price is reported as a string before load success, e.g.
        // getECPM 250 gives BidPrice("250").
        if (rewardVideoAd != null && getBiddingType() == 1) {
            int ecpm = rewardVideoAd.getECPM();
            callLoadBiddingSuccess(new BidPrice(String.valueOf(ecpm)));
        }
        callLoadSuccess();
    }

    @Override
    public void onADShow() {
        // Only logs; the show is reported from onADExpose.
        LogFactory.getLogger().i(ML_TAG, RewardAdAdapter::logShow);
    }

    @Override
    public void onVideoCached() {
        // Only logs; load success is already reported by onADLoad.
        LogFactory.getLogger().i(ML_TAG, RewardAdAdapter::logVideoCached);
    }

    @Override
    public void onCreate(Activity activity) {
        // The superclass runs first; then an activity is recorded only while auto-close is on, a
        // show is in progress and the class qualifies. A weak reference keeps the list from
        // holding the activity alive.
        super.onCreate(activity);
        if (autoCloseCallback
                && adShowing
                && activity instanceof ADActivity
                && activity.getClass().getName().startsWith(adPackagePrefix)) {
            LogFactory.getLogger().i(ML_TAG, () -> logCreate(activity));
            activityRefs.add(new WeakReference<>(activity));
        }
    }

    @Override
    public void onReward(Map<String, Object> rewardInfo) {
        LogFactory.getLogger().i(ML_TAG, () -> logReward(rewardInfo));
        // Stored for getRewardExtraOption, then reported with the verified flag always true,
        // whatever the data holds.
        this.rewardInfo = rewardInfo;
        callVideoAdRewardWithData(true, rewardInfo);
    }

    @Override
    public void onError(AdError adError) {
        LogFactory.getLogger().i(ML_TAG, () -> logError(adError));
        // After a load, an error becomes a play error: code 7 with message "x" appends "; onError:
        // 7; x" and uses AdapterProxy.extractErrorCode("x") as the extra code. Before a load, the
        // SDK code and message are passed on unchanged.
        if (adLoaded) {
            // Show failure
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setMessage(tbError.getMessage()
                    + (adError == null ?
                    "; onError" : String.format("; onError: %d; %s", adError.getErrorCode(), adError.getErrorMsg())));
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(),
                    adError == null ? "" : AdapterProxy.extractErrorCode(adError.getErrorMsg()),
                    tbError.getMessage()));
        } else {
            // Load failure
            callLoadFail(
                    new WMAdapterError(adError.getErrorCode(), adError.getErrorMsg()));
        }
    }

    /**
     * Log message builders referenced by the callbacks above.
     */
    private static String logCreate(Activity activity) {
        return "onCreate: " + activity;
    }

    private static String logDestroy(Activity activity) {
        return " onDestroy: remove " + activity;
    }

    public static String logClose() {
        return "onADClose";
    }

    public static String logClick() {
        return "onADClick";
    }

    public static String logExpose() {
        return "onADExpose";
    }

    public static String logLoad() {
        return "onADLoad";
    }

    public static String logShow() {
        return "onADShow";
    }

    private static String logVideoCached() {
        return "onVideoCached";
    }

    public static String logReward(Map map) {
        return "onReward: " + map;
    }

    public static String logError(AdError e) {
        return "onError: " + (e == null ? "null" : e);
    }

    public static String logVideoComplete() {
        return "onVideoComplete";
    }
}
