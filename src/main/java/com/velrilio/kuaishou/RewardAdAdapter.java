/*
 * Bridges the WindMill custom reward-video adapter contract to the KsAdSDK reward video API.
 * loadAd cleans the placement id from serverExtra and builds a KsScene carrying reward callback
 * data, an optional bid response and a sensor setting. It then hands this object to the load
 * manager as listener, and onRewardVideoAdLoad or onRewardVideoResult store the first returned ad
 * in rewardAd. showAd depends on that stored ad: it attaches this object as interaction listener,
 * so play, click, close and reward events reach the matching call* methods of the base class.
 * Failures in load and show are reported as WMAdapterError instead of being thrown.
 */
package com.velrilio.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.czhj.sdk.common.json.JSONSerializer;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 激励视频
 */
public class RewardAdAdapter extends WMCustomRewardAdapter implements KsLoadManager.RewardVideoAdListener, KsRewardVideoAd.RewardAdInteractionListener {


    /**
     * Holds the first ad from the latest non-empty load or result callback and stays null until
     * one arrives; isReady, showAd, notifyBiddingResult and getChannelObject all read it.
     */
    public KsRewardVideoAd rewardAd;
    /**
     * If serverExtra holds a non-String value, the id kept from an earlier load is reused.
     */
    public String placementId;//广告位id

    @Override
    public boolean isReady() {
        // Needs both a stored ad and the SDK's own enable flag, so an ad the SDK reports as
        // disabled counts as not ready.
        return rewardAd != null && rewardAd.isAdEnable();
    }

    @Override
    public void loadAd(Context context, Map<String, Object> extra, Map<String, Object> serverExtra) {
        // Any Throwable in the load path, including one from the SDK call, ends as a load failure
        // with internal code 142 instead of propagating.
        try {
            Object object = serverExtra.get("placementId");
            if (object instanceof String) {
                placementId = (String) object;
            }
            // Strips a single trailing L or l so the id parses as a long; for example "12345L"
            // becomes "12345", while "12345LL" keeps one L.
            if (placementId.endsWith("L") || placementId.endsWith("l")) {
                placementId = placementId.substring(0, placementId.length() - 1);
            }
            //打印日志
            LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> loadAdLogMessage());
            //相关参数判断，请使用正式参数。
            if (TextUtils.isEmpty(placementId)) {
                // An empty id fails the load with internal code 141 before any SDK request is
                // made.
                TBError error = TBError.ERROR_ADN_LOAD.copy();
                error.setInternalCode(141);
                error.setMessage(error.getMessage() + ": " + "\u4f20\u5165\u7684\u6e20\u9053\u4ee3\u7801\u4f4d\u7b49\u53c2\u6570\u4e3a\u7a7a");
                callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
                return;
            }
            // The scene is keyed by the numeric form of the cleaned placement id.
            KsScene.Builder scenBuilder = new KsScene.Builder(NumberUtils.parseLong(placementId));
            //激励回调透传的自定义参数
            try {
                // The user id and, when present, the serialized extra map travel with the reward
                // callback; if building this data fails, it is only skipped (with a stack trace in
                // debug mode) and the load still proceeds.
                Map<String, String> params = new HashMap<>();
                String ThirdUserId = getUserId();//用户id
                params.put("thirdUserId", ThirdUserId);//厂商用户 id
                if (extra != null) {
                    params.put("extraData", JSONSerializer.Serialize(extra));
                }
                scenBuilder.rewardCallbackExtraData(params);
            } catch (Exception e) {
                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }
            //服务端竞价时传入竞价响应
            if (getBiddingType() == 0) {
                // With bidding type 0 the stored response string from getHbResponseStr is attached
                // to the scene.
                scenBuilder.setBidResponseV2(getHbResponseStr());
            }

            //设置是否可以使用传感器
            WMAdConfig wmAdConfig = WindMillAd.sharedAds().getAdConfig();
            // Sensor use is only restricted when a global config and a custom controller both
            // exist; otherwise the scene keeps its default.
            if (wmAdConfig != null && wmAdConfig.getCustomController() != null) {
                WMCustomController controller = wmAdConfig.getCustomController();
                boolean setSensorStatus = controller.isCanUseSensor();//true代表可以采集
                LogFactory.getDebugger().d("kuaishou.RewardAdAdapter", () -> describeSensorStatus(controller));
                if (!setSensorStatus)//不可采集时禁用传感器
                    scenBuilder.setSensorType(-1);

            }

            KsScene scene = scenBuilder.build();
            // This adapter is the listener, so the outcome arrives in onError, onRewardVideoAdLoad
            // or onRewardVideoResult.
            KsAdSDK.getLoadManager().loadRewardVideoAd(scene, this);
        } catch (Throwable e) {
            // The exception message is appended to the failure text so the cause is visible to the
            // caller.
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(142);
            error.setMessage(error.getMessage() + ": " + "\u8c03\u7528\u4e09\u65b9 load \u65b9\u6cd5\u5f02\u5e38\u5d29\u6e83: " + e.getMessage());
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String, String> localMediaExtra, Map<String, Object> showMap) {
        // Any Throwable during show becomes a play error with internal code 163, which is also
        // sent as the extra error code string.
        try {
            //展示广告时,使用底层透传的ecpm
            LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> showAdLogMessage());

            if (isReady()) {
                // The listener is set right before playing so the callbacks below are delivered to
                // this adapter.
                rewardAd.setRewardAdInteractionListener(this);
                KsVideoPlayConfig.Builder config = new KsVideoPlayConfig.Builder();
                // Without a showMap the KsVideoPlayConfig defaults are used and no eCpm is
                // reported.
                if (showMap != null) {
                    Object value = showMap.get("playDirection");
                    if (value != null) {
                        // Only the exact string "1" selects landscape; any other value leaves the
                        // default orientation.
                        if (value.equals("1")) {//1 表示横向播放
                            config.showLandscape(true);
                        }
                    }
                    // Sound is enabled only when autoPlayMuted is exactly "0"; a missing key or
                    // any other value plays muted.
                    value = showMap.get("autoPlayMuted");
                    //如果配置 0 声音是打开状态
                    config.videoSoundEnable(value != null && value.equals("0"));
                    try {
                        if (getBiddingType() == 0) {
                            // With bidding type 0 the eCpm from showMap is set on the ad as the
                            // winning price with 0 as the second value; a parse failure is
                            // swallowed so playback still starts.
                            Object object = showMap.get("eCpm");
                            if (object != null) {
                                rewardAd.setBidEcpm(NumberUtils.parseLong(object), 0);
                            }
                        }
                    } catch (Exception e) {
                    }

                }

                rewardAd.showRewardVideoAd(activity, config.build());
            } else {
                // A not-ready ad is reported through the play-error path, not the load path.
                TBError error = TBError.ERROR_ADN_NOT_READY;
                callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
            }
        } catch (Throwable e) {
            TBError error = TBError.ERROR_ADN_SHOW.copy();
            error.setInternalCode(163);
            error.setMessage(error.getMessage() + "; " + "\u6e20\u9053\u5c55\u793a\u5d29\u6e83\u5f02\u5e38");
            error.setInternalMsg(e.getMessage());
            callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), String.valueOf(error.getInternalCode()), error.getMessage()));
        }
    }

    /**
     * 获取渠道竞价token
     *
     * @param context
     * @param localExtra          本地扩展参数
     * @param serverExtra         服务端广告位扩展参数
     */
    @Override
    public Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        // Token creation is delegated to AdapterProxy, the same call SplashAdAdapter makes.
        return AdapterProxy.createBidToken(context, localExtra, serverExtra);
    }

    @Override
    public Object getChannelObject() {
        // Returns the raw SDK ad, or null before a successful load.
        return rewardAd;
    }


    /**
     * Passed to the logger through a lambda, so the string is only built if the logger calls it.
     */
    private String loadAdLogMessage() {
        return ("loadAd:" + placementId);
    }

    private String showAdLogMessage() {
        return ("showAd:" + placementId);
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        if (rewardAd != null) {
            // When an ad exists, the request id comes from its media extra info; otherwise the
            // base-class options are returned.
            return AdapterProxy.getRequestId(rewardAd.getMediaExtraInfo());
        }
        return super.getMediaExtraOption();
    }


    @Override
    public void onError(int code, String message) {
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> errorMessage(code, message));
        // SDK load errors keep the SDK's own code and message unchanged.
        callLoadFail(new WMAdapterError(code, message));
    }

    @Override
    public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> rewardVideoLoadMessage(list));
        // A null or empty list fails the load with internal code 143, and rewardAd keeps its
        // previous value.
        if (list == null || list.isEmpty()) {
            TBError error = TBError.ERROR_ADN_LOAD.copy();
            error.setInternalCode(143);
            error.setMessage(error.getMessage() + ": " + "\u52a0\u8f7d\u56de\u8c03\u7684\u53c2\u6570\u5e7f\u544a\u5bf9\u8c61/\u5217\u8868\u4e3a\u7a7a");
            callLoadFail(new WMAdapterError(error.getErrorCode(), error.getExtraErrorCode(), error.getMessage()));
            return;
        }
        // Only the first ad is used; any further ads in the list are ignored.
        rewardAd = list.get(0);
        callLoadSuccess();
    }

    @Override
    public void onRewardVideoResult(List<KsRewardVideoAd> list) {
        //竞价回调
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> rewardVideoResultMessage(list));
        // rewardAd is replaced only when the list has ads, so an ad from an earlier callback can
        // still supply the bid.
        if (list != null && !list.isEmpty()) {
            rewardAd = list.get(0);
        }

        // With bidding type 1 the ad's eCPM is reported as the bid price string; for example an
        // eCPM of 350 becomes BidPrice("350"). Load success itself comes from onRewardVideoAdLoad.
        if (rewardAd != null && getBiddingType() == 1) {
            int price = rewardAd.getECPM();
            callLoadBiddingSuccess(new BidPrice(String.valueOf(price)));
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        // The current ad is captured in a local, so both callbacks act on the ad present when the
        // result arrived even if rewardAd changes later; with no ad nothing is reported.
        KsRewardVideoAd ad = rewardAd;
        if (ad == null) {
            return;
        }
        AdapterProxy.notifyBiddingResult(bidResult, new AdapterProxy.BiddingCallback() {
            @Override
            public void onWin(long winPrice, long hightPrice) {
                // A win passes both prices from AdapterProxy to the ad; a loss reports the reason
                // to the ad instead.
                ad.setBidEcpm(winPrice, hightPrice);
            }

            @Override
            public void onLoss(int loseReason, AdExposureFailedReason reason) {
                ad.reportAdExposureFailed(loseReason, reason);
            }
        });
    }

    /*********************Reward video play callbacks****************************/
    @Override
    public void onAdClicked() {
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> adClickedMessage());
        callVideoAdClick();
    }

    @Override
    public void onPageDismiss() {
        // Closing the ad page is reported as the video being closed.
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> pageDismissMessage());
        callVideoAdClosed();
    }

    @Override
    public void onVideoPlayError(int code, int extra) {
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> videoPlayErrorMessage(code, extra));

        // The SDK code and extra value are appended to the message; for example code 3 and extra 5
        // add "; onVideoPlayError: 3; 5".
        TBError error = TBError.ERROR_ADN_SHOW.copy();
        error.setMessage(error.getMessage() + String.format("; onVideoPlayError: %d; %d", code, extra));
        callVideoAdPlayError(new WMAdapterError(error.getErrorCode(), error.getMessage()));
    }

    @Override
    public void onVideoPlayStart() {
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> videoPlayStartMessage());
        // The start of playback is what counts as the ad being shown.
        callVideoAdShow();
    }

    @Override
    public void onVideoSkipToEnd(long playTime) {
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> videoSkipMessage(playTime));
        callVideoAdSkipped();
    }

    @Override
    public void onVideoPlayEnd() {
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> videoPlayEndMessage());
        callVideoAdPlayComplete();
    }

    @Override
    public void onRewardVerify() {
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> rewardVerifyMessage());
        // This variant always grants the reward without data.
        callVideoAdReward(true);
    }

    @Override
    public void onRewardVerify(Map<String, Object> map) {
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> rewardVerifyDataMessage(map));
        // Reward data from the SDK is forwarded when present; a null map falls back to a plain
        // reward.
        if (map != null) {
            callVideoAdRewardWithData(true, map);
        } else {
            callVideoAdReward(true);
        }
    }

    @Override
    public void onRewardStepVerify(int stepType, int stepStatus) {
        // Step verification is only logged and never grants a reward.
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> rewardStepDetailMessage(stepType, stepStatus));
    }

    @Override
    public void onExtraRewardVerify(int rewardType) {
        // Extra reward verification is only logged as well.
        LogFactory.getLogger().i("kuaishou.RewardAdAdapter", () -> rewardStepMessage(rewardType));
    }


    /**
     * Static message builders used by the logger lambdas above; each only formats its arguments,
     * printing "null" for a missing map or list.
     */
    public static String rewardVerifyDataMessage(Map map) {
        return "onRewardVerify: " + ((map == null) ? "null" : map);
    }

    public static String rewardVerifyMessage() {
        return "onRewardVerify";
    }

    public static String rewardStepDetailMessage(int stepType, int stepStatus) {
        return "onRewardStepVerify: " + stepType + ":" + stepStatus;
    }

    public static String rewardStepMessage(int rewardType) {
        return "onRewardStepVerify: " + rewardType;
    }

    public static String videoPlayEndMessage() {
        return "onVideoPlayEnd";
    }

    public static String videoSkipMessage(long playTime) {
        return "onVideoSkipToEnd: " + playTime;
    }

    public static String videoPlayStartMessage() {
        return "onVideoPlayStart";
    }

    public static String videoPlayErrorMessage(int code, int extra) {
        return "onVideoPlayError: " + code + "; " + extra;
    }

    public static String pageDismissMessage() {
        return "onPageDismiss";
    }

    public static String adClickedMessage() {
        return "onAdClicked";
    }

    public static String rewardVideoResultMessage(List list) {
        return "onRewardVideoResult: " + ((list == null) ? "null" : list.size());
    }

    public static String rewardVideoLoadMessage(List list) {
        return "onRewardVideoResult: " + ((list == null) ? "null" : list.size());
    }

    public static String errorMessage(int code, String message) {
        return "onError: " + code + ":" + message;
    }

    /**
     * Reads the controller again when called, so the log shows the setting at the time the message
     * is built.
     */
    public static String describeSensorStatus(WMCustomController controller) {
        return "setSensorStatus: " + controller.isCanUseSensor();
    }
}
