/*
 * Connects a reward-video ad network SDK to the host mediation framework. loadAd builds an AdSlot
 * from the placement id, the serialized server extras, the template type and, under server
 * bidding, the bid response, then asks the SDK to load it with this object as the listener. The
 * SDK answers through onError, onRewardVideoAdLoad and onRewardVideoCached, which report failure,
 * bid price and load success through the inherited call* methods; the fill type decides which of
 * the last two reports success. showAd plays the stored rewardVideoAd only while isReady holds,
 * and playback events, including those of a replayed ad, are forwarded as show, click, complete,
 * reward, skip and close callbacks. The flags videoAdShowing and closeCallbackSent are shared by
 * onAdClose, onDestroy and destroyAd, so at most one close is reported per show; destroyAd then
 * detaches listeners and drops the SDK object.
 */
package com.velrilio.csj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import ads.csj.BiddingResultListener;

import com.bytedance.pangle.activity.GenerateProxyActivity;
import com.bytedance.pangle.activity.GenerateProxyAppCompatActivity;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.czhj.sdk.common.json.JSONSerializer;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RewardAdAdapter extends WMCustomRewardAdapter implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {

    private final static String TAG = "csj.RewardAdAdapter";
    /**
     * Set by loadAd from localExtra "placementId"; if it is null or empty the load fails before
     * the SDK is called. Also read by the load and show log messages.
     */
    public String placementId;

    /**
     * Set in onRewardVideoAdLoad and set to null in destroyAd. While it is null, isReady is false,
     * bidding win or loss notices are dropped, and getChannelObject returns null.
     */
    public TTRewardVideoAd rewardVideoAd;
    /**
     * True from the showAd call until the first close is reported. onCreate only tracks proxy
     * activities while it is true, and every close path requires it.
     */
    public boolean videoAdShowing = false;
    /**
     * Reset to false by showAd and set by whichever of onAdClose, onDestroy or destroyAd reports
     * close first, so the other two skip their callVideoAdClosed.
     */
    public boolean closeCallbackSent = false;

    /**
     * Taken from the show extra "auto_close_callback" (true only for the string "1"). If the key
     * is absent, the value from the previous show is kept. Only when it is true do onCreate,
     * onDestroy and destroyAd take part in close reporting.
     */
    public boolean autoCloseCallback = false;
    /**
     * Weak references to the SDK proxy activities opened during the current show, so a destroyed
     * activity is not kept in memory. The list is cleared at each showAd and drained by onDestroy.
     */
    public final ArrayList<WeakReference<Activity>> proxyActivities = new ArrayList<>();

    public final String sdkPackage = "com.bytedance";

    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        return AdapterProxy.getBiddingToken2(context,serverExtra,localExtra);
    }

    @Override
    public void notifyBiddingResult(final WMBidResult wmBidResult) {
        // The log text is produced by a lambda handed to the logger instead of being built here.
        LogFactory.getLogger().i(TAG, ()->notifyBiddingResultMessage(wmBidResult));
        // 竞价结果回传
        try {
            // The listener passes whichever of win or loss AdapterProxy reports on to the loaded
            // ad. If no ad is held (not loaded yet, or destroyed), the result is silently dropped.
            AdapterProxy.notifyBiddingResult(wmBidResult, new BiddingResultListener(){
                @Override
                public void loss(Double winInfo, String lossReason, String adnId) {
                    if (rewardVideoAd == null) {
                        return;
                    }
                    rewardVideoAd.loss(winInfo, lossReason, adnId);
                }

                @Override
                public void win(Double aDouble) {
                    if (rewardVideoAd == null) {
                        return;
                    }
                    rewardVideoAd.win(aDouble);
                }
            });
        } catch (Throwable e) {
            // Failures while reporting the bid result are swallowed, so the caller never sees
            // them. The stack trace is printed only when debug logging is on.
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            // A non-String value or a null localExtra throws here. The outer catch then reports it
            // as load failure 142.
            placementId = (String) localExtra.get("placementId");
            LogFactory.getLogger().i(TAG, ()->loadAdMessage());
            // A null or empty placement id ends the load with internal code 141, and no SDK
            // request is made.
            if (TextUtils.isEmpty(placementId)) {
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage()+": 传入的渠道代码位等参数为空");
                callLoadFail(new WMAdapterError(error.getErrorCode(),error.getExtraErrorCode(),error.getMessage()));
                return;
            }

            // A new TTAdNative is created for every load from the given context.
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

            // set UserId
            AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                    .setCodeId(placementId) //广告位id
                    .setSupportDeepLink(true)
                    .setUserID(getUserId());

            // set Mediation
            if (serverExtra != null) {
                // The server extras are serialized to JSON once and used twice: as the slot's
                // media extra, and as the "pangle" extra object of the mediation slot below.
                String mediaExtra = JSONSerializer.Serialize(serverExtra);
                adSlotBuilder.setMediaExtra(mediaExtra);
                // The mediation slot is built through reflection. If the SDK lacks these classes
                // or methods, the Throwable is caught, an error is logged, and loading continues
                // without a mediation slot.
                try {
                    // setMediationAdSlot
                    Method setMediationAdSlotMethod = AdSlot.Builder.class.getMethod("setMediationAdSlot", IMediationAdSlot.class);
                    Method buildMethod = MediationAdSlot.Builder.class.getMethod("build");
                    Method setExtraObjectMethod = MediationAdSlot.Builder.class.getMethod("setExtraObject", String.class, Object.class);
                    // setExtraObject returns the builder, and build is invoked on that returned
                    // object. The resulting slot is then attached to the AdSlot builder.
                    Object mediationAdSlotBuilder = MediationAdSlot.Builder.class.newInstance();
                    Object setExtraObjectR = setExtraObjectMethod.invoke(mediationAdSlotBuilder, "pangle", mediaExtra);
                    Object mediationAdSlot = buildMethod.invoke(setExtraObjectR);
                    setMediationAdSlotMethod.invoke(adSlotBuilder, mediationAdSlot);
                } catch (Throwable e) {
                    // 无类

                    LogFactory.getLogger().e(TAG, ()->mediationSlotUnsupportedMessage());
                }
            }
            // templateType
            Object templateType = localExtra.get("templateType");
            // Only a null template type or the strings "" and "0" set the 500 by 500 express size.
            // Because the comparison is Object.equals against Strings, an Integer 0 or a value
            // such as "1" leaves the size unset.
            if (templateType == null || templateType.equals("") || templateType.equals("0")) {
                adSlotBuilder.setExpressViewAcceptedSize(500, 500);
            }

            LogFactory.getLogger().i(TAG, ()->biddingTypeMessage());
            // Bidding type 0 attaches the server bid response from getHbResponseStr to the slot.
            // Any other type loads without it.
            if (getBiddingType() == 0) { // 服务端竞价
                LogFactory.getLogger().i(TAG, ()->serverBiddingMessage());
                adSlotBuilder.withBid(getHbResponseStr());
            }
            AdSlot adSlot = adSlotBuilder.build();
            // The request is asynchronous. Its outcome arrives at this object's onError,
            // onRewardVideoAdLoad and onRewardVideoCached methods.
            mTTAdNative.loadRewardVideoAd(adSlot, this);
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            // Any throwable while building or sending the request becomes load failure 142, with
            // the exception message appended.
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage()+": 调用三方 load 方法异常崩溃: "+e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // The ad is ready only when one is held and SystemClock.elapsedRealtime is still below the
        // ad's expiration timestamp. After destroyAd it is never ready.
        return (rewardVideoAd != null &&
                SystemClock.elapsedRealtime() < rewardVideoAd.getExpirationTimestamp());
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> containerView, Map<String, Object> extra) {
        try {
            LogFactory.getLogger().i(TAG, ()->showAdMessage());
            if (this.isReady()) {
                // A null extra map throws here and ends in the show-error path with internal code
                // 163.
                if (extra.containsKey("auto_close_callback")) {
                    autoCloseCallback = "1".equals(extra.get("auto_close_callback"));
                }
                // Under bidding type 1 the "eCpm" string is parsed and set as the ad price. For
                // example, "12.5" becomes 12.5, while a non-numeric string throws and is reported
                // as show error 163.
                if (getBiddingType() == 1) {
                    Object price = extra.get("eCpm");
                    if (price != null) {
                        rewardVideoAd.setPrice(Double.parseDouble((String) price));
                    }
                }
                // The close state and the proxy list are reset before playback. This keeps a close
                // sent in an earlier show from suppressing this show's close, and keeps earlier
                // activities from counting.
                videoAdShowing = true;
                closeCallbackSent = false;
                proxyActivities.clear();
                rewardVideoAd.showRewardVideoAd(activity);
            } else {
                // 读不到缓存
                TBError error = TBError.ERROR_ADN_NOT_READY.copy();
                // When no unexpired ad is held, a not-ready play error is reported instead of
                // showing anything.
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            // Any throwable during show is reported as a show error. The internal code 163 is
            // passed as the extra code string.
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage()+"; 渠道展示崩溃异常");
            error.setInternalMsg(e.getMessage());
            callVideoAdPlayError(new WMAdapterError(error.getErrorCode(),String.valueOf(error.getInternalCode()),error.getMessage()));
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        try {
            // An activity is recorded only if it is one of the two SDK proxy activity classes,
            // auto close is on, and a show is in progress.
            if (autoCloseCallback && videoAdShowing && (activity instanceof GenerateProxyActivity || activity instanceof GenerateProxyAppCompatActivity)) {
                LogFactory.getLogger().i(TAG, ()->onCreateMessage(activity));
                proxyActivities.add(new WeakReference<Activity>(activity));
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        try {
            // The first reference that matches the destroyed proxy activity is removed. When the
            // list is then empty and the show has not been closed, close is reported. This also
            // happens if the list was already empty when a proxy activity is destroyed.
            if (autoCloseCallback && (activity instanceof GenerateProxyActivity || activity instanceof GenerateProxyAppCompatActivity)) {
                for (Iterator<WeakReference<Activity>> i = proxyActivities.iterator(); i.hasNext(); ) {
                    WeakReference<Activity> activityReference = i.next();
                    if (activity.equals(activityReference.get())) {
                        LogFactory.getLogger().i(TAG, ()->onDestroyMessage(activity));
                        i.remove();
                        break;
                    }
                }
                if (proxyActivities.isEmpty() && videoAdShowing && !closeCallbackSent) {
                    videoAdShowing = false;
                    closeCallbackSent = true;
                    callVideoAdClosed();
                }
            }
        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
        // The parent onDestroy runs outside the try, so it runs even when the tracking above
        // throws.
        super.onDestroy(activity);
    }

    @Override
    public void destroyAd() {
        // When the adapter is destroyed during an auto-close show, the close that was never
        // reported is sent first, so the host still sees one close for that show.
        if (autoCloseCallback && videoAdShowing && !closeCallbackSent) {
            videoAdShowing = false;
            closeCallbackSent = true;
            callVideoAdClosed();
        }
        super.destroyAd();
        // The listeners are detached so that the SDK stops calling into this adapter after
        // destroy.
        if (rewardVideoAd != null) {
            // 关闭视频之后，要把监听置空
            rewardVideoAd.setRewardAdInteractionListener(null);
            // 取消下载监听
            rewardVideoAd.setDownloadListener(null);
            // The replay listener is cleared through reflection because the method may not exist
            // in the SDK. Any failure is only printed in debug.
            try {
                // 取消继续播放的监听
                rewardVideoAd.getClass().getMethod("setRewardPlayAgainInteractionListener", TTRewardVideoAd.RewardAdInteractionListener.class).invoke(rewardVideoAd, new Object[]{null});
            } catch (Throwable e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }
            try {
                rewardVideoAd.getMediationManager().destroy();
            } catch (Throwable e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            } finally {
                // The finally block sets the field to null even if the mediation manager's destroy
                // throws. Afterwards isReady is false and bidding notices are ignored.
                rewardVideoAd = null;
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        // The SDK load-failure code is passed through unchanged. The extra code is derived from
        // the message text by AdapterProxy.parseLoseReasonCode.
        LogFactory.getLogger().i(TAG, ()-> onErrorMessage(code, message));
        // LoadFail 调用
        callLoadFail(new WMAdapterError(code, AdapterProxy.parseLoseReasonCode(message),message));
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        LogFactory.getLogger().i(TAG, ()->onRewardVideoAdLoadMessage());
        // A null ad in the load callback is reported as load failure 143, and no ad is stored.
        if (ad == null) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage()+": 加载回调的参数广告对象/列表为空");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        rewardVideoAd = ad;
        // This object receives the interaction events of the first playback through its own
        // onAdShow, onAdClose, onRewardArrived and related methods.
        rewardVideoAd.setRewardAdInteractionListener(this);

        // This listener handles the replayed ad and forwards show, click, complete, error and skip
        // in the same way as the main listener. It differs in three ways: onAdClose reports
        // nothing, onRewardVerify only logs, and a reward sends the bundle's raw values without
        // rewardVerify, errorCode or errorMsg.
        TTRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

            @Override
            public void onAdShow() {
                LogFactory.getLogger().i(TAG, ()-> playAgainOnAdShowMessage());
                callVideoAdShow();
            }

            @Override
            public void onAdVideoBarClick() {
                LogFactory.getLogger().i(TAG, ()-> playAgainOnAdVideoBarClickMessage());
                callVideoAdClick();
            }

            @Override
            public void onAdClose() {
                LogFactory.getLogger().i(TAG, ()-> playAgainOnAdCloseMessage());
                // 不需要回调
            }

            @Override
            public void onVideoComplete() {
                LogFactory.getLogger().i(TAG, ()-> playAgainOnVideoCompleteMessage());
                callVideoAdPlayComplete();
            }

            @Override
            public void onVideoError() {
                LogFactory.getLogger().i(TAG, ()-> playAgainOnVideoErrorMessage());
                LogFactory.getLogger().i(TAG, ()-> playAgainOnVideoErrorFallbackMessage());
                TBError error = TBError.ERROR_ADN_SHOW.copy();
                error.setMessage(error.getMessage()+"; 渠道展示崩溃异常");
                // A replay playback error is reported as a show error without an internal code.
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }

            @Override
            public void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                LogFactory.getLogger().i(TAG, ()-> playAgainOnRewardVerifyMessage(isRewardValid, errorCode, errorMsg));
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                LogFactory.getLogger().i(TAG, ()-> playAgainOnRewardArrivedMessage(isRewardValid));
                Map<String, Object> data = new HashMap<>();
                // Each non-null bundle value is copied under its own key. If reading the bundle
                // throws, the reward is still reported with whatever was copied before the error.
                if (extraInfo != null) {
                    try {
                        for (String key : extraInfo.keySet()) {
                            Object value = extraInfo.get(key);
                            if (value != null) {
                                data.put(key, value);
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
                callVideoAdRewardWithData(isRewardValid, data);
            }

            @Override
            public void onSkippedVideo() {
                LogFactory.getLogger().i(TAG, ()-> playAgainOnSkippedVideoMessage());
                // 跳过视频回调
                callVideoAdSkipped();
            }
        };
        // 反射调用播放第二条广告
        try {
            // If the SDK has no such method, getMethod throws. The exception is caught and only a
            // warning is logged, so replay events simply go unreported.
            Method setRewardPlayAgainInteractionListenerMethod = ad.getClass().getMethod("setRewardPlayAgainInteractionListener", TTRewardVideoAd.RewardAdInteractionListener.class);
            if (setRewardPlayAgainInteractionListenerMethod != null) {
                setRewardPlayAgainInteractionListenerMethod.invoke(ad,rewardAdInteractionListener);
                LogFactory.getLogger().i(TAG, ()->rewardPlayAgainReflectionMessage());
            }
        } catch (Exception e1) {
            LogFactory.getLogger().w(TAG, ()-> rewardPlayAgainUnsupportedMessage());
        }

        // The download listener reports the download only once for each loaded ad. Every other
        // download state is ignored.
        rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
            // This flag belongs to the anonymous listener, so a fresh listener created by the next
            // load starts at false again.
            public boolean activeReported = false;
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // 只回调一次下载中状态
                if(!activeReported) {
                    LogFactory.getLogger().i(TAG, ()-> onDownloadActiveMessage());
                    activeReported = true;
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

        // 成功回调
        if (getBiddingType() == 1) {
            // Under bidding type 1 the bid price is the "price" entry of the media extra info,
            // converted with String.valueOf. For example, an Integer 1500 gives "1500"; a missing
            // map or key gives "0".
            Map<String, Object> mediaExtraInfo = rewardVideoAd.getMediaExtraInfo();
            Object object;
            String price;
            if (mediaExtraInfo != null && (object = mediaExtraInfo.get("price")) != null) {
                price = String.valueOf(object);
            } else {
                price = "0";
            }
            callLoadBiddingSuccess(new BidPrice(price));
        }

        // Fill type 1 reports load success here, at load time. Fill type 0 waits for
        // onRewardVideoCached with the ad, so each of these two fill types reports success from
        // only one of the two callbacks.
        if (getFillType() == 1) {
            LogFactory.getLogger().i(TAG, ()->onRewardVideoAdLoadCallSuccessMessage());
            callLoadSuccess();
        }
    }

    @Override
    public void onRewardVideoCached() {
        // The overload without an ad only logs and never reports success.
        LogFactory.getLogger().i(TAG, ()-> onRewardVideoCachedLogMessage());
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
        LogFactory.getLogger().i(TAG, ()-> onRewardVideoCachedWithAdLogMessage());
        // Fill type 0 treats caching of the video as the moment of load success.
        if (getFillType() == 0) {
            LogFactory.getLogger().i(TAG, ()-> onRewardVideoCachedCallLoadSuccessMessage());
            callLoadSuccess();
        }
    }

    /**
     * 视频播放完成回调
     */
    @Override
    public void onVideoComplete() {
        LogFactory.getLogger().i(TAG, ()-> onVideoCompleteMessage());
        callVideoAdPlayComplete();
    }

    @Override
    public void onVideoError() {
        LogFactory.getLogger().i(TAG, ()-> onVideoErrorMessage());
        // A playback error is reported as a show error without an internal code.
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        error.setMessage(error.getMessage()+"; 渠道展示崩溃异常");
        callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    /**
     * 视频广告到达奖励条件回调
     *
     * @param isRewardValid true为有效
     * @param rewardType    奖励的类型
     * @param extraInfo     关于奖励的额外信息
     */
    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        LogFactory.getLogger().i(TAG, ()-> onRewardArrivedMessage(extraInfo));
        try {
            if (extraInfo != null) {

                // The server-verify flag defaults to false. The "isGroMoreServerSideVerify" key,
                // when present, overrides "reward_extra_key_is_server_verify"; for example, true
                // and false gives false.
                boolean rewardVerify = extraInfo.containsKey("reward_extra_key_is_server_verify") ? extraInfo.getBoolean("reward_extra_key_is_server_verify") : false;
                rewardVerify = extraInfo.containsKey("isGroMoreServerSideVerify") ? extraInfo.getBoolean("isGroMoreServerSideVerify") : rewardVerify;
                // Missing keys give the Bundle defaults: 0 for the error code and null for the
                // message.
                int errorCode = extraInfo.getInt("reward_extra_key_error_code");
                String errorMsg = extraInfo.getString("reward_extra_key_error_msg");
                Map<String, Object> data = new HashMap<>();
                // 当前激励视频
                if (extraInfo.containsKey("transId")) {
                    String trans_id = extraInfo.getString("transId");
                    data.put("transId",trans_id);
                    LogFactory.getLogger().i(TAG, ()->groRewardMessage(trans_id, extraInfo));
                }
                data.put("rewardVerify", rewardVerify);
                data.put("errorCode", errorCode);
                data.put("errorMsg", errorMsg);
                callVideoAdRewardWithData(isRewardValid, data);
            } else {
                // Without a bundle, or when reading it throws, only the validity flag is reported,
                // through callVideoAdReward.
                callVideoAdReward(isRewardValid);
            }
        } catch (Exception e) {
            callVideoAdReward(isRewardValid);
        }
    }

    /**
     * 视频广告被关闭回调
     */
    @Override
    public void onAdClose() {
        LogFactory.getLogger().i(TAG, ()-> onAdCloseMessage());
        // Close is reported at most once per show. A close that arrives when no show was started
        // through showAd, or that comes after onDestroy or destroyAd already reported it, is
        // ignored.
        if (videoAdShowing && !closeCallbackSent) {
            videoAdShowing = false;
            closeCallbackSent = true;
            callVideoAdClosed();
        }
    }

    /**
     * 视频广告的点击回调
     */
    @Override
    public void onAdVideoBarClick() {
        LogFactory.getLogger().i(TAG, ()-> onAdVideoBarClickMessage());
        callVideoAdClick();
    }

    /**
     * 视频广告上报成功回调
     */
    @Override
    public void onAdShow() {
        LogFactory.getLogger().i(TAG, ()-> onAdShowMessage());
        callVideoAdShow();
    }

    /**
     * 视频广告播放过程中的跳过回调
     */
    @Override
    public void onSkippedVideo() {
        LogFactory.getLogger().i(TAG, ()-> onSkippedVideoMessage());
        callVideoAdSkipped();
    }

    /**
     * 视频广告服务端验证
     *
     * @param isRewardValid true为有效
     * @param rewardAmount  奖励的数量
     * @param rewardName    奖励的名称
     * @param errorCode     error code
     * @param errorMsg      error message
     */
    @Override
    public void onRewardVerify(boolean isRewardValid, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        LogFactory.getLogger().i(TAG, ()-> onRewardVerifyMessage(isRewardValid, rewardAmount, errorMsg));
        // The verify event is repacked into a Bundle and sent through onRewardArrived with reward
        // type 0, so both paths produce the same reward callback. The bundle holds rewardAmount
        // under the error-code key and errorMsg under the message key. It has no verify keys, so
        // rewardVerify is false.
        Bundle bundle = new Bundle();
        bundle.putInt("reward_extra_key_error_code",rewardAmount);
        bundle.putString("reward_extra_key_error_msg",errorMsg);
        onRewardArrived(isRewardValid,0,bundle);
    }

    @Override
    public Object getChannelObject() {
        // Returns the raw SDK ad object, or null before a load succeeds and after destroyAd.
        return rewardVideoAd;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (rewardVideoAd != null) {
            // The request id is taken from the ad's media extra info through AdapterProxy. When no
            // ad is held, the parent's options are returned.
            return AdapterProxy.getRequestId(rewardVideoAd.getMediaExtraInfo());
        }
        return super.getMediaExtraOption();
    }




    // MARK: - Log messages (used as suppliers for LogFactory.getLogger().i/w/e)
    private String loadAdMessage() { return "loadAd: " + placementId; }
    private static String mediationSlotUnsupportedMessage() { return "not support setMediationAdSlot method"; }
    /**
     * Instance message builders read the bidding type, the bid response and the placement id when
     * the logger calls them, not when the log call is made.
     */
    private String biddingTypeMessage() { return "load Server getBiddingType " + getBiddingType(); }
    private String serverBiddingMessage() { return "load Server bidding " + getHbResponseStr(); }
    private String showAdMessage() { return "showAd: " + placementId; }
    private static String onCreateMessage(Activity activity) { return "onCreate: " + activity; }
    private static String onDestroyMessage(Activity activity) { return " onDestroy: remove " + activity; }
    private static String notifyBiddingResultMessage(WMBidResult wmBidResult) { return "notifyBiddingResult: " + wmBidResult.isWin + ":" + wmBidResult.winEcpm; }
    private static String onErrorMessage(int code, String message) { return "onError " + code + ":" + message; }
    private static String onRewardVideoAdLoadMessage() { return "onRewardVideoAdLoad"; }
    private static String onRewardVideoCachedLogMessage() { return "onRewardVideoCached"; }
    private static String onRewardVideoCachedWithAdLogMessage() { return "onRewardVideoCached"; }
    private static String onVideoCompleteMessage() { return "onVideoComplete"; }
    private static String onVideoErrorMessage() { return "onVideoError"; }
    private static String onRewardArrivedMessage(Bundle extraInfo) { return "onRewardArrived:" + extraInfo; }
    private static String groRewardMessage(String transId, Bundle extraInfo) { return "GroRew: " + transId + " " + extraInfo; }
    private static String onAdCloseMessage() { return "onAdClose"; }
    private static String onAdVideoBarClickMessage() { return "onAdVideoBarClick"; }
    private static String onAdShowMessage() { return "onAdShow"; }
    private static String onSkippedVideoMessage() { return "onSkippedVideo"; }
    private static String onRewardVerifyMessage(boolean isRewardValid, int rewardAmount, String errorMsg) { return "onRewardVerify:" + isRewardValid + ":" + rewardAmount + ":" + errorMsg; }
    private static String playAgainOnAdCloseMessage() { return "----playAgain onAdClose"; }
    private static String playAgainOnAdShowMessage() { return "---playAgain onAdShow"; }
    private static String playAgainOnAdVideoBarClickMessage() { return "---playAgain onAdVideoBarClick"; }
    private static String playAgainOnVideoCompleteMessage() { return "---playAgain onVideoComplete"; }
    private static String playAgainOnVideoErrorMessage() { return "----playAgain onVideoError"; }
    private static String playAgainOnVideoErrorFallbackMessage() { return "----playAgain onVideoError"; }
    private static String playAgainOnRewardVerifyMessage(boolean isRewardValid, int errorCode, String errorMsg) { return " playAgain onRewardVerify:" + isRewardValid + ":" + errorCode + ":" + errorMsg; }
    private static String playAgainOnRewardArrivedMessage(boolean isRewardValid) { return "---playAgain onRewardArrived:" + isRewardValid; }
    private static String playAgainOnSkippedVideoMessage() { return "---playAgain onSkippedVideo"; }
    private static String onDownloadActiveMessage() { return "onDownloadActive"; }
    private static String onRewardVideoCachedCallLoadSuccessMessage() { return "onRewardVideoCached callLoadSuccess"; }
    private static String onRewardVideoAdLoadCallSuccessMessage() { return "onRewardVideoAdLoad callLoadSuccess"; }
    private static String rewardPlayAgainReflectionMessage() { return "----setRewardPlayAgainInteractionListener called via reflection"; }
    private static String rewardPlayAgainUnsupportedMessage() { return "----setRewardPlayAgainInteractionListener not supported in this SDKVersion"; }
}
