/*
 * Adapts the ad SDK's UnifiedInterstitialAD to the WMCustomInterstitialAdapter contract. loadAd
 * checks the extras, builds the ad, applies video options and the mode chosen by updateStatus,
 * then starts a load. The result comes back through the listener callbacks: onADReceive may report
 * a bid price, and onRenderSuccess marks the ad ready and reports success. showAd checks readiness
 * again and shows in the current mode. The adShowing and adClosed flags are shared by onADClosed,
 * onDestroy and destroyAd, so a close is reported at most once per show.
 */
package com.velrilio.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.ADActivity;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter implements UnifiedInterstitialADListener {
    
    private final static String TAG = "gdt.InterstitialAdAdapter";
    
    /**
     * Null until loadAd builds it and again after destroyAd; getChannelObject returns it as it
     * stands.
     */
    public UnifiedInterstitialAD ad;
    public String placementId;
    /**
     * Set by updateStatus on each load and show. It picks loadFullScreenAD and showFullScreenAD
     * over loadAD and show, and it changes which activities onCreate and onDestroy track.
     */
    public boolean fullScreen;
    public String deviceImei = null;
    /**
     * Cleared at the start of each load and set only by onRenderSuccess; onRenderFail uses it to
     * tell a show-time failure from a load failure.
     */
    public boolean ready;

    
    public InterstitialAdAdapter() {
        // The listener only forwards to handleDownloadConfirm; it is attached to the ad in
        // onRenderSuccess and detached in destroyAd.
        downloadConfirmListener = new DownloadConfirmListener() {
            @Override
            public void onDownloadConfirm(Activity activity, int type, String packageName, DownloadConfirmCallBack callBack) {
                handleDownloadConfirm(activity, type, packageName, callBack);
            }
        };
    }
    
    private String describeLoad() {
        return "loadAd: " + placementId;
    }
    
    private static String describeBiddingResult(WMBidResult result) {
        return "notifyBiddingResult: " + result.isWin + ":" + result.winEcpm;
    }
    
    public static String leftApplicationLogMessage() {
        return "onADLeftApplication";
    }
    
    public static String openedLogMessage() {
        return "onADOpened";
    }
    
    public static String clickedLogMessage() {
        return "onADClicked";
    }
    
    public static String closedLogMessage() {
        return "onADClosed";
    }
    
    public static String exposureLogMessage() {
        return "onADExposure";
    }
    
    public static String renderSuccessLogMessage() {
        return "onRenderSuccess";
    }
    
    public static String renderFailLogMessage() {
        return "onRenderFail";
    }
    
    public static String videoCachedLogMessage() {
        return "onVideoCached";
    }
    
    public static String receiveLogMessage(int eCpm) {
        return "onADReceive() eCpm: " + eCpm;
    }
    
    public static String noAdLogMessage(AdError adError) {
        return "onNoAD: " + (adError == null ? "null" : adError);
    }
    
    private String showLogMessage() {
        return "showAd: " + placementId;
    }
    
    private static String createLogMessage(Activity activity) {
        return "onCreate: " + activity;
    }
    
    private static String destroyLogMessage(Activity activity) {
        return " onDestroy: remove " + activity;
    }
    
    /**
     * Class-name prefix used in full-screen mode to recognise the ad SDK's own activities in
     * onCreate and onDestroy.
     */
    public final String adPackagePrefix = "com.qq.e.ads";
    /**
     * Holds weak references, so tracked activities are not kept alive by the adapter; the list is
     * cleared before each show and on destroy.
     */
    public final ArrayList<WeakReference<Activity>> activityRefs = new ArrayList<>();
    
    /**
     * Read from the waterfall in showAd; when false, onCreate and onDestroy neither track
     * activities nor report a close.
     */
    public boolean autoCloseCallback;
    /**
     * showAd sets adShowing and clears adClosed. Each close path checks adShowing && !adClosed and
     * flips both flags, so callVideoAdClosed runs at most once per show.
     */
    public boolean adShowing;
    public boolean adClosed;
    
    /**
     * Only ever set to true, in configureVideo, so once an extras map enables it, it stays enabled
     * for later loads on this instance.
     */
    public boolean showDownloadDialog;
    public final DownloadConfirmListener downloadConfirmListener;
    
    /**
     * Hands the request to the shared AdapterProxy listener, wrapping the SDK callback so that a
     * confirmation is also reported through callVideoAdDownload once.
     */
    public final void handleDownloadConfirm(Activity activity, int type, String packageName, DownloadConfirmCallBack callBack) {
        DownloadConfirmListener listener = AdapterProxy.DOWNLOAD_CONFIRM_LISTENER;
        listener.onDownloadConfirm(activity, type, packageName, new ConfirmCallbackWrapper(this, callBack));
    }
    
    /**
     * Reads video settings from the local extras as strings and applies them to the ad before
     * loading. Keys that are missing, empty or hold an unknown value set nothing on the builder or
     * the ad.
     */
    public final void configureVideo(UnifiedInterstitialAD ad, Map<String, Object> localExtras) {
        
        if (localExtras != null) {
            Object showDialogStr = localExtras.get("showDownloadDialog");
            if (showDialogStr != null && showDialogStr.equals("1")) {
                showDownloadDialog = true;
            }
        }
        
        Object autoPlayPolicy = localExtras.get("autoPlayPolicy");
        Object autoPlayMuted = localExtras.get("autoPlayMuted");
        Object detailPageMuted = localExtras.get("detailPageMuted");
        VideoOption.Builder builder = new VideoOption.Builder();
        // "WIFI", "ALWAYS" and "NEVER" map to auto-play policies 0, 1 and 2; any other text sets
        // no policy.
        if (!TextUtils.isEmpty((CharSequence) autoPlayPolicy)) {
            if (autoPlayPolicy.equals("WIFI")) {
                builder.setAutoPlayPolicy(0);
            } else if (autoPlayPolicy.equals("ALWAYS")) {
                builder.setAutoPlayPolicy(1);
            } else if (autoPlayPolicy.equals("NEVER")) {
                builder.setAutoPlayPolicy(2);
            }
        }
        
        if (!TextUtils.isEmpty((CharSequence) autoPlayMuted)) {
            if (autoPlayMuted.equals("1")) {
                builder.setAutoPlayMuted(true);
            } else if (autoPlayMuted.equals("0")) {
                builder.setAutoPlayMuted(false);
            }
        }
        
        if (!TextUtils.isEmpty((CharSequence) detailPageMuted)) {
            if (detailPageMuted.equals("1")) {
                builder.setDetailPageMuted(true);
            } else if (detailPageMuted.equals("0")) {
                builder.setDetailPageMuted(false);
            }
        }
        // The option is applied even when no key was set, using whatever the builder holds by
        // default.
        ad.setVideoOption(builder.build());
        
        Object minVideoDuration = localExtras.get("minVideoDuration");
        Object maxVideoDuration = localExtras.get("maxVideoDuration");
        
        // The minimum duration is applied only from 5 up: "8" sets 8, "3" is ignored, and a value
        // whose parse throws falls back to 5.
        if (!TextUtils.isEmpty((CharSequence) minVideoDuration)) {
            try {
                int duration = NumberUtils.parseInt(minVideoDuration);
                if (duration >= 5) {
                    ad.setMinVideoDuration(duration);
                }
            } catch (Exception exception) {
                ad.setMinVideoDuration(5);
            }
        }
        
        // The maximum duration is applied only up to 60: "30" sets 30, "90" is ignored, and a
        // value whose parse throws falls back to 60.
        if (!TextUtils.isEmpty((CharSequence) maxVideoDuration)) {
            try {
                int duration = NumberUtils.parseInt(maxVideoDuration);
                if (duration <= 60) {
                    ad.setMaxVideoDuration(duration);
                }
            } catch (Exception exception) {
                ad.setMaxVideoDuration(60);
            }
        }
        
    }
    
    @Override
    public void destroyAd() {
        
        // With auto close on, a show still open is reported closed before the ad is torn down
        // below.
        if (autoCloseCallback) {
            if (adShowing && !adClosed) {
                adShowing = false;
                adClosed = true;
                callVideoAdClosed();
            }
        }
        super.destroyAd();
        if (ad != null) {
            // The download listener is detached before close and destroy. The reference is then
            // dropped, so isReady and getChannelObject see no ad.
            ad.setDownloadConfirmListener(null);
            ad.close();
            ad.destroy();
            ad = null;
        }
        activityRefs.clear();
    }
    
    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtras, Map<String, Object> remoteExtras) {
        return AdapterProxy.buildBuyerInfo(context, localExtras, remoteExtras);
    }
    
    @Override
    public Object getChannelObject() {
        return ad;
    }
    
    @Override
    public Map<String, Object> getMediaExtraOption() {
        // Copies request_id from the SDK's extra info as a string when present. With an ad but no
        // request_id the result is an empty map; super is used only when there is no ad.
        UnifiedInterstitialAD ad = this.ad;
        if (ad != null) {
            
            Map<String, Object> extraInfo = new HashMap<>();
            if (ad.getExtraInfo() != null && ad.getExtraInfo().get("request_id") != null) {
                Object value = ad.getExtraInfo().get("request_id");
                extraInfo.put("request_id", String.valueOf(value == null ? "" : value));
            }
            return extraInfo;
        }
        
        return super.getMediaExtraOption();
    }
    
    @Override
    public boolean isReady() {
        // All three must hold: a render success since the last load, a built ad, and the SDK still
        // reporting the ad valid.
        return ready && ad != null && ad.isValid();
    }
    
    @Override
    public void loadAd(Context context, Map<String, Object> customParams, Map<String, Object> localExtras) {
        try {
            placementId = (String) localExtras.get("placementId");
            // Reset at once, so a pending or failed load never inherits the previous load's ready
            // state.
            ready = false;
            LogFactory.getLogger().i(TAG, this::describeLoad);
            
            // Each early exit reports callLoadFail with its own internal code: 141 for an empty
            // placement id, 140 for a context that is not an Activity, and 142 for anything
            // thrown.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            
            if (!(context instanceof Activity)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(140);
                error.setMessage(error.getMessage() + ": 传入的 context 必须为 activity");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            
            // When getBiddingType() returns 0, the constructor also receives getHbResponseStr();
            // other types use the plain constructor.
            if (getBiddingType() == 0) {
                ad = new UnifiedInterstitialAD((Activity) context, placementId, this, null, getHbResponseStr());
            } else {
                ad = new UnifiedInterstitialAD((Activity) context, placementId, this, null);
            }
            
            // Stored only when the "thrmei" value is a String; any other value leaves deviceImei
            // as it was.
            if (localExtras.containsKey("thrmei")) {
                Object imeiObj = localExtras.get("thrmei");
                if (imeiObj instanceof String) {
                    deviceImei = (String) imeiObj;
                }
            }
            
            // Extra load parameters from GdtUtil are applied only when it returns some.
            LoadAdParams gdtParams = GdtUtil.getLoadAdParams(this.getClass(), localExtras);
            if (gdtParams != null) {
                ad.setLoadAdParams(gdtParams);
            }
            
            configureVideo(ad, localExtras);
            // updateStatus must run before the load call because it sets fullScreen, which selects
            // loadFullScreenAD or loadAD; an unsupported type ends the load with its error.
            WMAdapterError error = updateStatus(true);
            if (error != null) {
                callLoadFail(error);
                return;
            }
            if (fullScreen) {
                ad.loadFullScreenAD();
            } else {
                ad.loadAD();
            }
        } catch (Throwable throwable) {
            // Anything thrown above, including a ClassCastException from a placementId that is not
            // a String, becomes a load failure with internal code 142 rather than escaping.
            if (LogFactory.getLogger().isDebug()) {
                throwable.printStackTrace();
            }
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": 调用三方 load 方法异常崩溃: " + throwable.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }
    
    @Override
    public void notifyBiddingResult(WMBidResult result) {
        LogFactory.getLogger().i(TAG, () -> describeBiddingResult(result));
        AdapterProxy.notifyBidResult(result, ad, this);
    }
    
    @Override
    public void onADLeftApplication() {
        // The left-application and opened events are only logged; neither changes state.
        LogFactory.getLogger().i(TAG, InterstitialAdAdapter::leftApplicationLogMessage);
    }
    
    @Override
    public void onADOpened() {
        LogFactory.getLogger().i(TAG, InterstitialAdAdapter::openedLogMessage);
    }
    
    @Override
    public void onADClicked() {
        LogFactory.getLogger().i(TAG, InterstitialAdAdapter::clickedLogMessage);
        callVideoAdClick();
    }
    
    @Override
    public void onADClosed() {
        LogFactory.getLogger().i(TAG, InterstitialAdAdapter::closedLogMessage);
        // Closes only a show started by showAd that onDestroy or destroyAd has not already closed.
        if (adShowing && !adClosed) {
            adShowing = false;
            adClosed = true;
            callVideoAdClosed();
        }
    }
    
    @Override
    public void onADExposure() {
        LogFactory.getLogger().i(TAG, InterstitialAdAdapter::exposureLogMessage);
        // The show is reported on exposure, not when the ad opens.
        callVideoAdShow();
    }
    
    @Override
    public void onRenderSuccess() {
        LogFactory.getLogger().i(TAG, InterstitialAdAdapter::renderSuccessLogMessage);
        // ready is set before callLoadSuccess, so a show requested from inside the success
        // callback passes isReady.
        ready = true;
        // The download listener is attached only when the extras asked for the dialog.
        if (ad != null && showDownloadDialog) {
            ad.setDownloadConfirmListener(downloadConfirmListener);
        }
        callLoadSuccess();
    }
    
    @Override
    public void onRenderFail() {
        LogFactory.getLogger().i(TAG, InterstitialAdAdapter::renderFailLogMessage);
        // A render failure after a successful render is reported as a play error; before one, as a
        // load failure.
        if (ready) {
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setMessage(error.getMessage() + "; onRenderFail");
            callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
        } else {
            callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), TBError.ERROR_ADN_LOAD.getMessage() + ": onRenderFail"));
        }
    }
    
    @Override
    public void onVideoCached() {
        LogFactory.getLogger().i(TAG, InterstitialAdAdapter::videoCachedLogMessage);
    }
    
    @Override
    public void onADReceive() {
        if (ad != null) {
            // Only for bidding type 1 is the SDK's eCPM read and reported as a bid price, so an
            // eCPM of 350 becomes BidPrice("350"). Load success itself still waits for
            // onRenderSuccess.
            if (getBiddingType() == 1) {
                int eCpm = ad.getECPM();
                LogFactory.getLogger().i(TAG, () -> receiveLogMessage(eCpm));
                BidPrice bidPrice = new BidPrice(String.valueOf(eCpm));
                callLoadBiddingSuccess(bidPrice);
            }
        }
    }
    
    @Override
    public void onNoAD(final AdError adError) {
        LogFactory.getLogger().i(TAG, () -> noAdLogMessage(adError));
        callLoadFail(new WMAdapterError(adError.getErrorCode(), adError.getErrorMsg()));
    }
    
    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Activities are tracked only while a show with auto close is in progress. In full-screen
        // mode only ADActivity instances whose class name starts with adPackagePrefix count;
        // otherwise every activity created during the show is recorded.
        if (autoCloseCallback) {
            if (adShowing) {
                if (fullScreen && activity instanceof ADActivity && activity.getClass().getName().startsWith(adPackagePrefix)) {
                    LogFactory.getLogger().i(TAG, () -> createLogMessage(activity));
                    activityRefs.add(new WeakReference<>(activity));
                } else if (!fullScreen) {
                    activityRefs.add(new WeakReference<>(activity));
                }
            }
        }
    }
    
    @Override
    public void onDestroy(Activity activity) {
        try {
            if (autoCloseCallback) {
                // The loop removes the matching reference and stops at once, so the list is not
                // iterated after it changes.
                if (!fullScreen || activity instanceof ADActivity && activity.getClass().getName().startsWith(adPackagePrefix)) {
                    for (WeakReference<Activity> ref : activityRefs) {
                        if (activity.equals(ref.get())) {
                            LogFactory.getLogger().i(TAG, () -> destroyLogMessage(activity));
                            activityRefs.remove(ref);
                            break;
                        }
                    }
                }
                // This check runs whatever activity was destroyed. With nothing tracked, the first
                // activity destroyed during a show reports the close; with activities tracked, the
                // close is reported when the last one is gone.
                if (activityRefs.isEmpty()) {
                    if (adShowing && !adClosed) {
                        adShowing = false;
                        adClosed = true;
                        callVideoAdClosed();
                    }
                }
            }
        } catch (Exception exception) {
            // Tracking errors are swallowed so that super.onDestroy always runs.
            if (LogFactory.getLogger().isDebug()) {
                exception.printStackTrace();
            }
        }
        super.onDestroy(activity);
    }
    
    @Override
    public void showAd(Activity activity, HashMap<String, String> strategyInfo, Map<String, Object> waterfall) {
        try {
            LogFactory.getLogger().i(TAG, this::showLogMessage);
            if (waterfall.containsKey("auto_close_callback")) {
                // The flag keeps its previous value when the waterfall has no such key; only the
                // string "1" turns it on.
                autoCloseCallback = "1".equals(waterfall.get("auto_close_callback"));
            }
            if (!isReady()) {
                TBError tbError = TBError.ERROR_ADN_NOT_READY;
                callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
                return;
            }
            
            // updateStatus runs again so that fullScreen matches the current ad type at show time.
            WMAdapterError error = updateStatus(false);
            if (error != null) {
                callVideoAdPlayError(error);
                return;
            }
            
            int biddingType = getBiddingType();
            // For bidding types 0 and 1, the waterfall's eCpm is passed to the ad; a value that
            // fails to parse is skipped and the show goes on.
            if (biddingType == 0 || biddingType == 1) {
                try {
                    Object val = waterfall.get("eCpm");
                    if (val != null) {
                        ad.setBidECPM(NumberUtils.parseInt(val));
                    }
                } catch (Exception exception) {
                    if (LogFactory.getLogger().isDebug()) {
                        exception.printStackTrace();
                    }
                }
            }
            // State is set and old activity references cleared before the SDK show call, so
            // onCreate for any activity it opens already sees adShowing as true.
            adShowing = true;
            adClosed = false;
            activityRefs.clear();
            if (fullScreen) {
                ad.showFullScreenAD(activity);
            } else {
                ad.show(activity);
            }
        } catch (Throwable throwable) {
            // Anything thrown during show becomes a play error whose extra code is internal code
            // 163 as a string.
            TBError tbError = TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(throwable.getMessage());
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }
    
    /**
     * Returns null on success. Ad type -1 returns a load or show error, depending on isLoad, and
     * leaves fullScreen untouched; type 1 sets fullScreen and any other type clears it.
     */
    public WMAdapterError updateStatus(boolean isLoad) {
        WMAdapterError error = null;
        int type = getInterstitialAdType();
        if (type == -1) {
            
            if (isLoad) {
                TBError tbError = TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(144);
                tbError.setMessage(tbError.getMessage() + ": 下发广告位子类型不支持");
                error = new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage());
            } else {
                TBError tbError = TBError.ERROR_ADN_SHOW.copy();
                tbError.setMessage(tbError.getMessage() + "; can not get gdt adType");
                error = new WMAdapterError(tbError.getErrorCode(), tbError.getMessage());
            }
            return error;
        } else if (type == 1) {
            fullScreen = true;
        } else {
            fullScreen = false;
        }
        return error;
    }
}
