/*
 * Connects a full-screen video ad SDK to the mediation framework's interstitial adapter contract.
 * loadAd builds an ad slot and requests a full-screen video, with this adapter as the load
 * listener. onFullScreenVideoAdLoad stores the ad, registers this adapter for interaction
 * callbacks, adds a download listener, and reports the bid price and/or load success depending on
 * the bidding and fill types. showAd marks a show as running and resets close tracking before
 * handing the activity to the SDK. The close callback is reported at most once per show, guarded
 * by showing and closeNotified, from whichever comes first: the SDK's onAdClose, destruction of
 * the last tracked proxy activity when auto-close is on, or destroyAd.
 */
package com.velrilio.csj;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import ads.csj.BiddingResultListener;

import com.bytedance.pangle.activity.GenerateProxyActivity;
import com.bytedance.pangle.activity.GenerateProxyAppCompatActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTClientBidding;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InterstitialAdAdapter extends WMCustomInterstitialAdapter implements TTAdNative.FullScreenVideoAdListener, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener{

    private static final String TAG = "csj." + InterstitialAdAdapter.class.getSimpleName();

    /**
     * Set only by a non-null load callback and cleared in destroyAd; isReady, getChannelObject and
     * the bidding callbacks all read it.
     */
    public TTFullScreenVideoAd fullScreenVideoAd;
    public String placementId;
    /**
     * showing is true from showAd until a close is reported, and closeNotified stops a second
     * close callback when several close paths fire for the same show.
     */
    public boolean showing;
    /**
     * Taken from the "auto_close_callback" request value ("1" turns it on); when true, activity
     * lifecycle and destroyAd can also report the close.
     */
    public boolean autoClose;
    public boolean closeNotified;
    /**
     * Weak references to proxy activities created during an auto-close show; cleared at every show
     * and on destroy.
     */
    public final ArrayList activities = new ArrayList<WeakReference<Activity>>();
    public final String sdkPackagePrefix = "com.bytedance";

    @Override
    public Object getChannelObject() {
        return fullScreenVideoAd;
    }

    @Override
    public void notifyBiddingResult(final WMBidResult bidResultInfo) {
        LogFactory.getLogger().i(TAG, () -> "notifyBiddingResult: " + bidResultInfo.isWin + ":" + bidResultInfo.winEcpm);

        try{
            // AdapterProxy decides whether the result is a win or a loss and calls one branch.
            // Each branch re-reads the ad because destroyAd may have nulled it; in that case the
            // notification is dropped.
            AdapterProxy.notifyBiddingResult(bidResultInfo, new BiddingResultListener() {
                @Override
                public void win(Double price) {
                    TTClientBidding tt = getFullScreenVideoAd();
                    if(tt == null){
                        return;
                    }
                    tt.win(price);
                }

                @Override
                public void loss(Double bidPrice, String lossWinnerPrice, String adnId) {
                    TTClientBidding tt = getFullScreenVideoAd();
                    if(tt == null){
                        return;
                    }
                    tt.loss(bidPrice, lossWinnerPrice, adnId);
                }
            });
        } catch (Throwable e){
            if(LogFactory.getLogger().isDebug()){
                e.printStackTrace();
            };
        }
    }

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> mediaAdSpaceInfo, Map<String, Object> reqInfo) {
        return AdapterProxy.getBiddingToken2(context, mediaAdSpaceInfo, reqInfo);
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        TTFullScreenVideoAd tTFullScreenVideoAd = fullScreenVideoAd;
        if (tTFullScreenVideoAd != null) {
            // The request id comes from the loaded ad's media extra info; before a load succeeds,
            // the superclass answer is used.
            return AdapterProxy.getRequestId(tTFullScreenVideoAd.getMediaExtraInfo());
        }
        return super.getMediaExtraOption();
    }

    protected TTFullScreenVideoAd getFullScreenVideoAd() {
        return fullScreenVideoAd;
    }

    @Override
    public boolean isReady() {
        // Ready as soon as an ad object is held, whether or not the cached callback has arrived
        // yet.
        return fullScreenVideoAd != null;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> mediaAdSpaceInfo, final Map<String, Object> reqInfo) {
        try {
            // A non-String value throws here and is caught below, so it is reported as internal
            // code 142 rather than 141.
            placementId = (String) reqInfo.get("placementId");
            LogFactory.getLogger().i(TAG, () -> "loadAd: " + placementId);
            // A null or empty placement id fails immediately with internal code 141, and no SDK
            // request is made.
            if (TextUtils.isEmpty(placementId)) {
                com.velrilio.sdk.base.TBError tbError = com.velrilio.sdk.base.TBError.ERROR_ADN_LOAD.copy();
                tbError.setInternalCode(141);
                tbError.setMessage(tbError.getMessage() + ": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
                return;
            }
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(placementId)
                    .setSupportDeepLink(true)
                    .setUserID("");
            Object templateType = reqInfo.get("templateType");
            // Only string values are compared, so a missing value, "" or "0" sets the 500x500
            // express size, while an Integer 0 would not match.
            if (templateType == null || templateType.equals("")||templateType.equals("0")){
                builder.setExpressViewAcceptedSize(500,500);
            }
            // With bidding type 0, the server's bid response string is attached so the SDK loads
            // that specific bid.
            if(getBiddingType()==0){
                builder.withBid(getHbResponseStr());
            }
            AdSlot adSlot = builder.build();
            // The result arrives asynchronously through onError or onFullScreenVideoAdLoad.
            mTTAdNative.loadFullScreenVideoAd(adSlot, this);
        } catch (Throwable e) {
            if(LogFactory.getLogger().isDebug()){
                e.printStackTrace();
            }
            com.velrilio.sdk.base.TBError tbError = com.velrilio.sdk.base.TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(142);
            tbError.setMessage(tbError.getMessage()  + ": 调用三方 load 方法异常崩溃: " +  e.getMessage());
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> rewardMap, Map<String, Object> reqInfo) {
        try {
            LogFactory.getLogger().i(TAG, () -> "showAd: " + placementId);
            if (isReady()) {
                // autoClose is overwritten only when the key is present, so if the key is absent
                // the value from an earlier show is kept.
                if (reqInfo.containsKey("auto_close_callback")) {
                    autoClose = "1".equals(reqInfo.get("auto_close_callback"));
                }
                // With bidding type 1, the eCpm string is parsed and set on the ad; a non-numeric
                // or non-String value is caught and reported as show error 163.
                if (getBiddingType() == 1) {
                    Object ecpm = reqInfo.get("eCpm");
                    if (ecpm != null) {
                        fullScreenVideoAd.setPrice(Double.parseDouble((String) ecpm));
                    }
                }
                // These resets must happen before showing, so this show's close can be reported
                // exactly once and stale proxy activities cannot hold back the close.
                showing = true;
                closeNotified = false;
                activities.clear();
                fullScreenVideoAd.showFullScreenVideoAd(activity);
            } else {
                com.velrilio.sdk.base.TBError tbError = com.velrilio.sdk.base.TBError.ERROR_ADN_NOT_READY.copy();
                callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), tbError.getMessage()));
            }
        } catch (Throwable e) {
            if(LogFactory.getLogger().isDebug()){
                e.printStackTrace();
            };
            com.velrilio.sdk.base.TBError tbError = com.velrilio.sdk.base.TBError.ERROR_ADN_SHOW.copy();
            tbError.setInternalCode(163);
            tbError.setMessage(tbError.getMessage() + "; 渠道展示崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callVideoAdPlayError(new WMAdapterError(tbError.getErrorCode(), String.valueOf(tbError.getInternalCode()), tbError.getMessage()));
        }
    }

    @Override
    public void destroyAd() {
        // When auto-close is on, destroying the adapter mid-show emits the close that has not yet
        // been reported, before the listeners are detached.
        if (autoClose && showing && !closeNotified) {
            showing = false;
            closeNotified = true;
            callVideoAdClosed();
        }
        super.destroyAd();
        if(fullScreenVideoAd != null){
            // Detaching listeners stops late SDK callbacks reaching this adapter; nulling the ad
            // makes isReady false.
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(null);
            fullScreenVideoAd.setDownloadListener(null);
            fullScreenVideoAd = null;
        }
        activities.clear();
    }

    @Override
    public void onError(final int code, final String message) {
        LogFactory.getLogger().i(TAG, () -> "onError: " + code + "; " + message);
        // The SDK code is passed through unchanged, and the secondary code is derived from the
        // message by AdapterProxy.
        WMAdapterError loadError = new WMAdapterError(code, AdapterProxy.parseLoseReasonCode(message),message);
        callLoadFail(loadError);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoAdLoad: " + (ad == null? "null": ad));
        // A null ad counts as a load failure with internal code 143.
        if(ad == null){
            com.velrilio.sdk.base.TBError tbError = com.velrilio.sdk.base.TBError.ERROR_ADN_LOAD.copy();
            tbError.setInternalCode(143);
            tbError.setMessage(tbError.getMessage() + ": 143");
            callLoadFail(new WMAdapterError(tbError.getErrorCode(), tbError.getExtraErrorCode(), tbError.getMessage()));
            return;
        }
        fullScreenVideoAd = ad;
        // From here on, show, click, close, complete and skip events arrive at this adapter's
        // interaction methods.
        ad.setFullScreenVideoAdInteractionListener(this);
        fullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
            // Progress callbacks repeat, so this flag limits callVideoAdDownload to once per
            // loaded ad.
            private boolean started = false;
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if(started == false) {
                    started = true;
                    LogFactory.getLogger().i(TAG, () -> "onDownloadActive");
                    callVideoAdDownload();
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
        // Under bidding type 1, the price is read from the media extra key "price"; for example
        // 12.5 is reported as "12.5", and "0" is used when the map or key is missing.
        if (getBiddingType() == 1) {
            Map<String, Object> mediaExtraInfo = fullScreenVideoAd.getMediaExtraInfo();
            String ecpm = "0";
            if (mediaExtraInfo != null) {
                Object price = mediaExtraInfo.get("price");
                if (price != null) {
                    ecpm = String.valueOf(price);
                }
            }
            callLoadBiddingSuccess(new BidPrice(ecpm));
        }
        // Fill type 1 reports success as soon as the ad object arrives; fill type 0 waits for the
        // cached callback below. With bidding type 1, the bid price is reported first.
        if(getFillType()==1) {
            LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoAdLoad callLoadSuccess");
            callLoadSuccess();
        }
    }

    /**
     * The no-argument variant only logs; success is reported only from the one-argument variant.
     */
    @Override
    public void onFullScreenVideoCached() {
        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoCached");
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
        LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoCached: " + (ttFullScreenVideoAd == null? "null": ttFullScreenVideoAd));
        if(getFillType() == 0) {
            LogFactory.getLogger().i(TAG, () -> "onFullScreenVideoCached callLoadSuccess");
            callLoadSuccess();
        }
    }

    @Override
    public void onAdShow() {
        LogFactory.getLogger().i(TAG, () -> "onAdShow");
        callVideoAdShow();
    }

    @Override
    public void onAdVideoBarClick() {
        LogFactory.getLogger().i(TAG, () -> "onAdVideoBarClick");
        callVideoAdClick();
    }

    @Override
    public void onAdClose() {
        LogFactory.getLogger().i(TAG, () -> "onAdClose");
        // Reported only if no other path has already closed this show.
        if (showing && !closeNotified) {
            showing = false;
            closeNotified = true;
            callVideoAdClosed();
        }
    }

    @Override
    public void onVideoComplete() {
        LogFactory.getLogger().i(TAG, () -> "onVideoComplete");
        callVideoAdPlayComplete();
    }

    @Override
    public void onSkippedVideo() {
        LogFactory.getLogger().i(TAG, () -> "onSkippedVideo");
        callVideoAdSkipped();
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        try {
            // Only activities of the two proxy activity types are tracked, and only while an
            // auto-close show is running.
            if (autoClose && showing && (activity instanceof GenerateProxyActivity || activity instanceof GenerateProxyAppCompatActivity)) {
                LogFactory.getLogger().i(TAG, () -> "onCreate: " + activity);
                activities.add(new WeakReference<Activity>(activity));
            }
        } catch (Throwable e) {
            if(LogFactory.getLogger().isDebug()){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        try {
            if (autoClose && (activity instanceof GenerateProxyActivity || activity instanceof GenerateProxyAppCompatActivity)) {
                Iterator iterator = activities.iterator();
                while (iterator.hasNext()) {
                    WeakReference<Activity> next = (WeakReference<Activity>) iterator.next();
                    // A cleared weak reference returns null and never matches; only the first
                    // matching entry is removed.
                    if (activity.equals(next.get())) {
                        LogFactory.getLogger().i(TAG, () -> " onDestroy: " + "remove " + activity);
                        iterator.remove();
                        break;
                    }
                }
                // Destroying the last tracked proxy activity reports the close. If nothing was
                // tracked, for example because the activity was created before showAd, the list is
                // already empty and destroying any proxy activity closes the show.
                if (activities.isEmpty() && showing && !closeNotified) {
                    showing = false;
                    closeNotified = true;
                    callVideoAdClosed();
                }
            }
        } catch (Throwable e) {
            if(LogFactory.getLogger().isDebug()){
                e.printStackTrace();
            }
        }
    }
}
