/*
 * Connects the mediation layer to GDTAdSdk. It pushes personalization and privacy choices into
 * GlobalSetting, starts the SDK and reports the init outcome through callInitBefore,
 * callInitSuccess and callInitFail. initializeADN applies the settings before initWithoutStart and
 * start, and notifyPrivacyStatusChange applies them again later; both use the customController
 * field, which keeps the last controller found in WMAdConfig. Static helpers turn a WMBidResult
 * into the win or loss map that notifyBidResult and notifyNativeBiddingResult send to an ad
 * object. Other helpers build buyer and request-id maps, pull a numeric code out of an error text,
 * and supply a listener that shows a download confirmation dialog.
 */
package com.velrilio.gdt;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.nativead.DownloadConfirmDialog;

import com.qq.e.ads.LiteAbstractAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.custom.WMCustomBaseAdapter;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterProxy extends WMCustomAdapterProxy {

    /**
     * Set from WMAdConfig only when the config has a controller, and never cleared. If the config
     * later returns none, the controller from an earlier call stays in use.
     */
    public WMCustomController customController;

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public String getNetworkSdkVersion() {
        return SDKStatus.getIntegrationSDKVersion();
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    @Override
    public void initializeADN(Context context, Map<String, Object> map) {
        try {
            // Read once, this flag drives the personalized state and also the location and
            // app-list entries of the privacy settings.
            boolean isPersonalizedState = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
            LogFactory.getDebugger().d("gdt.AdapterProxy", ()->setSupportPersonalizedMessage(isPersonalizedState));
            //PersonalizedState：0：允许显示个性化广告 ； 1：不允许显示个性化广告
            GlobalSetting.setPersonalizedState(isPersonalizedState ? 0 : 1);
            // A non-String appId throws here, and the Throwable catch turns that into an init
            // failure.
            String appId = (String) map.get("appId");
            LogFactory.getDebugger().d("gdt.AdapterProxy", AdapterProxy::initStartMessage);

            // An empty or missing appId fails init and returns before callInitBefore and before
            // any SDK init call.
            if (TextUtils.isEmpty(appId)) {
                TBError tbError = TBError.ERROR_ADN_INIT.copy();
                tbError.setMessage(tbError.getMessage() + "; 渠道AppId为空");
                callInitFail(tbError.getErrorCode(), tbError.getMessage());
                return;
            }

            WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
            // When the config has no controller, the field keeps its earlier value, which may be
            // null.
            if (adConfig != null && adConfig.getCustomController() != null) {
                customController = adConfig.getCustomController();
            }

            // Without any controller, none of the privacy, app-list or sensor settings are sent;
            // only the personalized state above is.
            if (customController != null) {
                //网盟合规接口
                GlobalSetting.setAgreeReadPrivacyInfo(buildPrivacyMap(customController, isPersonalizedState));
                // App install status is collected only when personalization is on and the
                // controller allows the app list. For example, personalization on with the app
                // list denied gives false.
                GlobalSetting.setEnableCollectAppInstallStatus(isPersonalizedState && customController.isCanUseAppList());
                //传感器相关
                Map<String, String> extraMap = new HashMap<>();
                LogFactory.getDebugger().d("gdt.AdapterProxy", ()->setSensorStatusMessage(customController));
                // sensor_ts is "1" when the controller allows sensors and "0" otherwise, and this
                // map is the only extra user data set.
                extraMap.put("sensor_ts", (customController.isCanUseSensor() ? "1" : "0"));
                GlobalSetting.setExtraUserData(extraMap);
            }
            //初始化开始
            callInitBefore(null);
            // Every GlobalSetting value above is set before initWithoutStart and start run.
            GDTAdSdk.initWithoutStart(context, appId);
            // Success or failure of init is reported only from these callbacks, not by
            // initializeADN returning.
            GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                @Override
                public void onStartFailed(Exception e) {
                    LogFactory.getLogger().i("gdt.AdapterProxy", ()->startFailMessage(e));
                    TBError tbError = TBError.ERROR_ADN_INIT.copy();
                    // The start error's message is appended to a copy of the ERROR_ADN_INIT text
                    // before callInitFail is called.
                    tbError.setMessage(new StringBuilder(tbError.getMessage()).append(String.format("; 渠道初始化报错: %s", e.getMessage())).toString());
                    callInitFail(tbError.getErrorCode(), tbError.getMessage());
                }

                @Override
                public void onStartSuccess() {
                    LogFactory.getLogger().i("gdt.AdapterProxy", AdapterProxy::startSuccessMessage);
                    callInitSuccess();
                }
            });
        } catch (Throwable e) {
            // Any Throwable during setup, Errors included, becomes an init failure, with the
            // exception text kept as the internal message. The stack trace is printed only when
            // debug logging is on.
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            TBError tbError = TBError.ERROR_ADN_INIT.copy();
            tbError.setMessage(tbError.getMessage() + "; 渠道初始化崩溃异常");
            tbError.setInternalMsg(e.getMessage());
            callInitFail(tbError.getErrorCode(), tbError.getMessage());
        }
    }

    @Override
    public void notifyPrivacyStatusChange() {
        try {
            // Repeats the privacy part of initializeADN without touching SDK init. Here the
            // personalized state is written last, after the other settings.
            boolean isPersonalizedState = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
            LogFactory.getDebugger().d("gdt.AdapterProxy", ()->personalizedMessage(isPersonalizedState));
            WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
            if (adConfig != null && adConfig.getCustomController() != null) {
                customController = adConfig.getCustomController();
            }

            if (customController != null) {
                //网盟合规接口
                GlobalSetting.setAgreeReadPrivacyInfo(buildPrivacyMap(customController, isPersonalizedState));
                // Same rule as in initializeADN: personalization and the controller's app-list
                // permission must both be on.
                GlobalSetting.setEnableCollectAppInstallStatus(isPersonalizedState && customController.isCanUseAppList());
                //传感器相关
                Map<String, String> extraMap = new HashMap<>();
                LogFactory.getDebugger().d("gdt.AdapterProxy", ()->sensorStatusMessage(customController));
                extraMap.put("sensor_ts", (customController.isCanUseSensor() ? "1" : "0"));
                GlobalSetting.setExtraUserData(extraMap);
            }
            //PersonalizedState：0：允许显示个性化广告 ； 1：不允许显示个性化广告
            GlobalSetting.setPersonalizedState(WindMillAd.sharedAds().isPersonalizedAdvertisingOn() ? 0 : 1);
        } catch (Exception e) {
            // Failures are swallowed and nothing is reported back; the stack trace is printed only
            // in debug logging.
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the raw flag map for setAgreeReadPrivacyInfo. Most keys are always false. android_id
     * is added, as false, only when the controller forbids it, so the key is absent when it is
     * allowed. cell_id is true only when personalization and location are both allowed, so
     * personalization off gives false whatever the controller says.
     */
    public final Map buildPrivacyMap(WMCustomController customController,boolean isPersonalizedState){
        Map map=new HashMap();
        //获取设备的Mac地址
        map.put("mac_address",false);
        //获取当前设备的唯一标识
        if (!customController.isCanUseAndroidId()) {
            map.put("android_id", false);
        }
        //获取WIFI网络的SSID
        map.put("ssid",false);
        //获取WiFi网络的BSSID
        map.put("bssid",false);
        //获取本地的IP地址
        map.put("wipaddr",false);
        //获取公网的IP地址
        map.put("mipaddr",false);
        //允许获取地理位置信息
        map.put("cell_id",isPersonalizedState&&customController.isCanUseLocation());
        //获取当前设备的唯一标识
        map.put("device_id",false);
        map.put("netop",false);
        return map;
    }

    /**
     * Sends the outcome of a bid to a LiteAbstractAD. A win is always sent, whether or not the
     * adapter is ready, while a loss is sent only when baseAdapter.isReady() is true; otherwise
     * nothing is reported. Exceptions are swallowed and printed only in debug logging.
     */
    public static void notifyBidResult(WMBidResult bidResult, LiteAbstractAD gdt, WMCustomBaseAdapter baseAdapter) {
        try {
            LogFactory.getLogger().i("gdt.AdapterProxy", () -> bidResultMessage(bidResult));
            if (bidResult.isWin) {
                Map map = toBiddingMap(bidResult, baseAdapter);
                LogFactory.getLogger().d("gdt.AdapterProxy", () -> biddingMapMessage(map));
                gdt.sendWinNotification(map);
                return;
            }
            if (baseAdapter.isReady()) {
                Map map = toBiddingMap(bidResult, baseAdapter);
                LogFactory.getLogger().d("gdt.AdapterProxy", () -> lossMapMessage(map));
                if (bidResult.isWin) {
                    gdt.sendWinNotification(map);
                    return;
                }
                gdt.sendLossNotification(map);
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like notifyBidResult but for a NativeUnifiedADData. Win and loss are both sent only
     * when the adapter is ready, and a null ad is only logged.
     */
    public static void notifyNativeBiddingResult(WMBidResult bidResult, NativeUnifiedADData gdtNativeAd, WMCustomBaseAdapter baseAdapter) {
        try {
            if (baseAdapter.isReady()) {
                Map map = toBiddingMap(bidResult, baseAdapter);
                if (gdtNativeAd == null) {
                    LogFactory.getLogger().d("gdt.AdapterProxy", AdapterProxy::nullDataMessage);
                    return;
                }
                LogFactory.getLogger().d("gdt.AdapterProxy", () -> nativeBiddingMapMessage(map));
                if (bidResult.isWin) {
                    gdtNativeAd.sendWinNotification(map);
                } else {
                    gdtNativeAd.sendLossNotification(map);
                }
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public static HashMap<String, Object> toBiddingMap(WMBidResult bidResult, WMCustomBaseAdapter baseAdapter) {
        // The cast holds because castBiddingInfo always creates a HashMap.
        return (HashMap<String, Object>) castBiddingInfo(bidResult);
    }


    /**
     * For a win the map holds expectCostPrice and highestLossPrice. For a loss it holds winPrice,
     * adnId and, when the reason is known, lossReason.
     */
    public static Map castBiddingInfo(WMBidResult winBidInfo) {
        Map mapWin = new HashMap();
        //竞价胜利，优量汇竞胜需要上报竞胜价格，期望竞败价格
        if (winBidInfo.isWin) {
            mapWin.put("expectCostPrice", NumberUtils.parseInt(winBidInfo.winEcpm));
            mapWin.put("highestLossPrice", NumberUtils.parseInt(winBidInfo.lossEcpm));
            // A loss price above the win price is reported as 0, with the two compared as doubles.
            // winEcpm "120" with lossEcpm "150" gives expectCostPrice 120 and highestLossPrice 0,
            // while lossEcpm "80" gives 80.
            if (NumberUtils.parseDouble(winBidInfo.lossEcpm) > NumberUtils.parseDouble(winBidInfo.winEcpm)) {
                mapWin.put("highestLossPrice", 0);
            }
        } else {
            //竞价失败，优量汇竞败需要上报竞胜价格，竞败原因，竞胜渠道
            mapWin.put("winPrice", NumberUtils.parseInt(winBidInfo.winEcpm));
            // -1 marks a null or unmapped reason, and then no lossReason key is written. For
            // example, TIMEOUT gives 101, while LOW_FLOOR_PRICE and OTHER both give 10001.
            int loseReason = -1;
            if (winBidInfo.loseReason != null) {
                switch (winBidInfo.loseReason) {
                    case BID_FAIL:
                        loseReason = 1;
                        break;
                    case LOW_FLOOR_PRICE:
                    case OTHER:
                        loseReason = 10001;
                        break;
                    case NO_FILL:
                        loseReason = 2;
                        break;
                    case TIMEOUT:
                        loseReason = 101;
                        break;
                    default:
                        loseReason = -1;
                        break;
                }
            }
            if (loseReason != -1) {
                mapWin.put("lossReason", loseReason);
            }
            // adnId is the value WMBidResult.getBidType returns for the result's bid type.
            mapWin.put("adnId", WMBidResult.getBidType(16, winBidInfo.bidType));
        }
        return mapWin;
    }

    /**
     * Returns buyer_id and sdk_info for the placementId in localExtraList. It returns null when
     * either value is empty or when any exception occurs, including one from a null
     * localExtraList. The buyer id is requested with a null argument.
     */
    public static Map buildBuyerInfo(Context context, Map map, Map localExtraList) {
        try {
            String placementId = (String) localExtraList.get("placementId");
            String buyerId = GDTAdSdk.getGDTAdManger().getBuyerId(null);
            String sDKInfo = GDTAdSdk.getGDTAdManger().getSDKInfo(placementId);
            if (!TextUtils.isEmpty(buyerId) && !TextUtils.isEmpty(sDKInfo)) {
                HashMap hashMap = new HashMap();
                hashMap.put("buyer_id", buyerId);
                hashMap.put("sdk_info", sDKInfo);
                return hashMap;
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for a null map. Otherwise it returns a new map whose request_id is the input's
     * value when that is a String, and an empty string when it is missing or of another type.
     */
    public static Map getRequestId(Map map) {
        if (map != null) {
            Map request_id = new HashMap();
            Object requestIdObj = map.get("request_id");
            request_id.put("request_id", requestIdObj instanceof String ? String.valueOf(requestIdObj) : "");
            return request_id;
        }
        return null;
    }

    public static String extractErrorCode(String message) {
        String code = "";
        try {
            if (!TextUtils.isEmpty(message)) {
                // Takes the first run of digits after the full-width-colon label, allowing spaces
                // in between, so "... 详细码： 102006" yields "102006". No match, an empty message or
                // an exception yields the empty default.
                Matcher matcher = Pattern.compile("详细码：[\\ ]*(\\d+)").matcher(message);
                return matcher.find() ? matcher.group(1) : code;
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * This and the builders below format log text for the logger lambdas above; each only joins
     * its arguments into a string.
     */
    public static String nullDataMessage() {
        return "notifyNativeResult NativeUnifiedADData is null";
    }

    public static String nativeBiddingMapMessage(Map nativeBiddingMap) {
        return "notifyBiddingResult map: " + nativeBiddingMap;
    }

    public static String biddingMapMessage(Map biddingMap) {
        return "notifyBiddingResult map: " + biddingMap;
    }

    public static String lossMapMessage(Map lossBiddingMap) {
        return "notifyBiddingResult  map: " + lossBiddingMap;
    }

    public static String bidResultMessage(WMBidResult bidResult) {
        return "notifyBiddingResult: " + bidResult.isWin + ":" + bidResult.winEcpm;
    }

    private static String initStartMessage() {
        return "initializeADN Start " ;
    }

    public static String sensorStatusMessage(WMCustomController customController) {
        return "notifyPrivacyStatusChange setSensorStatus: " + customController.isCanUseSensor();
    }

    public static String personalizedMessage(boolean isPersonalizedState) {
        return "notifyPrivacyStatusChange setSupportPersonalized: " + isPersonalizedState;
    }

    public static String setSupportPersonalizedMessage(boolean isPersonalizedState) {
        return "setSupportPersonalized: " + isPersonalizedState;
    }

    private static String setSensorStatusMessage(WMCustomController customController) {
        return "setSensorStatus: " + customController.isCanUseSensor();
    }

    private static String startSuccessMessage() {
        return " onStartSuccess";
    }

    private static String startFailMessage(Exception e) {
        return "onStartFailed:" + e.getMessage();
    }
    /**
     * Shared listener that builds a DownloadConfirmDialog from the activity, confirmation text and
     * callback it is given.
     */
    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
        @Override
        public void onDownloadConfirm(Activity context, int scenes, String confirmInfo,
                                      DownloadConfirmCallBack callback) {
            try {
                DownloadConfirmDialog dialog = new DownloadConfirmDialog(context, confirmInfo, callback);
                // When bit 0x100 of scenes is set, e.g. scenes 0x101, applySceneFlag runs before
                // show; otherwise the dialog is shown as built.
                if ((scenes & 0x100) != 0) {
                    dialog.applySceneFlag();
                }
                dialog.show();
            } catch (Throwable e) {
                // If building or showing the dialog throws, the error is only logged, and the
                // callback is not invoked here.
                LogFactory.getLogger().e("gdt.AdapterProxy", () -> downloadFailMessage(e));
            }
        }
    };
    /**
     * Formats the failure with the throwable's toString, so its class name appears alongside the
     * message.
     */
    private static String downloadFailMessage(Throwable e) {
        return "show DownloadApkConfirmDialogWebView fail: " + e;
    }
}
