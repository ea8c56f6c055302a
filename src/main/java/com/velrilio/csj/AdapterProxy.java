/*
 * Connects the host ad layer (WindMillAd and the WMCustomAdapterProxy base class) to the TTAdSdk.
 * initializeADN builds a TTAdConfig from the app id, the host's age and consent flags and an
 * optional WMCustomController. It then starts the SDK and reports through callInitSuccess or
 * callInitFail. The customController and ttAdConfig fields carry state past init: the anonymous
 * TTCustomController reads customController whenever one of its methods runs, and
 * notifyPrivacyStatusChange reuses ttAdConfig, so it does nothing until initializeADN has built
 * it. Static helpers turn bid results into BiddingResultListener calls, fetch bidding tokens, copy
 * request ids and parse loss reason codes.
 */
package com.velrilio.csj;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import ads.csj.BiddingResultListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTLocation;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdapterProxy extends WMCustomAdapterProxy {

    /**
     * Assigned only in initializeADN, and only when the host config supplies a non-null
     * controller, so a later init without one keeps the earlier value. Every privacy override
     * below checks it for null and falls back to the TTCustomController default.
     */
    public WMCustomController customController;

    /**
     * Stays null until initializeADN reaches builder.build(). notifyPrivacyStatusChange tests it
     * to tell whether init has happened.
     */
    public TTAdConfig ttAdConfig;


    private static String buildInitStartMessage()
    {
        return "initializeADN Start ";
    }

    public static String buildPersonalizedMessage()
    {
        // Reads the host flag when the message is built, so the log shows the value current at
        // that moment.
        return "setSupportPersonalized: " + WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
    }

    public static String buildUserInfoMessage(boolean adult, int userAge, boolean supportMultiProcess)
    {
        return "adult: " + adult + "; userAge: " + userAge + "; supportMultiProcess: " + supportMultiProcess;
    }

    public static String buildUseMediationMessage(boolean useMediation)
    {
        return "useMediation: " + useMediation;
    }

    public static String buildNoMediationMessage()
    {
        return "not support useMediation method";
    }

    public static String buildAppListMessage(boolean isSet)
    {
        return "isCanUseAppList setSupportPersonalized: " + isSet;
    }

    public static String buildLocationMessage(boolean isSet)
    {
        return "getTTLocation setSupportPersonalized: " + isSet;
    }

    public static String buildLocationUseMessage(boolean isSet)
    {
        return "isCanUseLocation setSupportPersonalized: " + isSet;
    }

    public static String buildProgrammaticMessage()
    {
        return "isProgrammaticRecommend: " + WindMillAd.sharedAds().isProgrammaticRecommendOn();
    }

    public static String buildSensorMessage(WMCustomController customController)
    {
        return "getSensorStatus: " + customController.isCanUseSensor();
    }

    public static String buildFailMessage(int code, String message)
    {
        return "fail: " + code + ":" + message;
    }

    public static String buildSuccessMessage()
    {
        return "success";
    }

    public static String buildPrivacyStatusMessage()
    {
        return "notifyPrivacyStatusChange setSupportPersonalized: " +
                WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
    }

    public static String buildPrivacyErrorMessage(Exception e)
    {
        return "notifyPrivacyStatusChange error: " + e.getMessage();
    }

    /**
     * Returns a new map holding only the request_id entry, e.g. {"request_id":"abc","x":1} gives
     * {"request_id":"abc"}. A null map, a missing or null value, or any exception gives null.
     */
    public static Map getRequestId(Map map) {

        try {

            if (map != null) {
                Object requestId = map.get("request_id");

                if (requestId != null) {

                    HashMap hashMap = new HashMap();
                    hashMap.put("request_id", requestId);

                    return hashMap;
                }
            }

        }catch (Exception e){

        }

        return null;
    }

    /**
     * Does nothing if either argument is null. A win calls win(), and a loss calls loss() with a
     * converted price, reason code and bidder name.
     */
    public static void notifyBiddingResult(final WMBidResult result, BiddingResultListener biddingResultListener) {

        if (result == null || biddingResultListener == null) {
            return;
        }

        if (result.isWin) {//胜利
            // On a win, lossEcpm is passed as the price. It must be numeric text, because
            // Double.parseDouble throws on null or non-numeric input and nothing in this method
            // catches it.
            biddingResultListener.win(Double.parseDouble(result.lossEcpm));
            LogFactory.getLogger().i("csj.AdapterProxy",
                    () -> buildWinMessage(result));
        } else {
            //竞价失败
            Double winPrice = null;

            // A null winEcpm leaves winPrice null, and loss() then receives null as the price.
            if (result.winEcpm != null) {
                winPrice = Double.parseDouble(result.winEcpm);
            }

            // For example, a TIMEOUT loss to adn 19 with winEcpm "3.5" ends as loss(3.5, "2",
            // "kuai").
            String loseReasonCode = getLoseReasonCode(result.loseReason);
            String winAdnName = getAdnName(result.adn);

            // The lambda can only capture an effectively final variable, and winPrice is
            // reassigned above, so a final copy is made.
            final Double finalWinPrice = winPrice;
            LogFactory.getLogger().i("csj.AdapterProxy",
                    () -> buildBiddingLossMessage(finalWinPrice, loseReasonCode, winAdnName));

            biddingResultListener.loss(winPrice, loseReasonCode, winAdnName);
        }

    }

    public static String buildWinMessage(final WMBidResult result)
    {
        return "notifyBiddingResult: win " + result.isWin + " auctionBidToWin: " + result.lossEcpm;
    }

    public static String buildBiddingLossMessage(Double finalWinPrice, String loseReasonCode, String winAdnName)
    {
        return "notifyBiddingResult: loss auctionPrice " + finalWinPrice + " lossReason: " + loseReasonCode + " winBidder " + winAdnName;
    }

    /**
     * 根据adn编号获取对应的渠道名称
     */
    public static String getAdnName(int adn) {

        String adnName = null;

        // Only the eight listed codes have names. Any other value, e.g. 3, returns null, and the
        // listener then gets a null bidder name.
        switch (adn) {
            case 11:
                adnName = "admob";
                break;
            case 21:
                adnName = "bqt";
                break;
            case 12:
                adnName = "tapjoy";
                break;
            case 15:
                adnName = "fan";
                break;
            case 5:
                adnName = "applovin";
                break;
            case 16:
                adnName = "ylh";
                break;
            case 7:
                adnName = "is";
                break;
            case 19:
                adnName = "kuai";
                break;
                default:break;

        }

        return adnName;
    }

    public static String getLoseReasonCode(WMBidResult.LoseReason reason) {
        String reasonCode = null;

        // A null reason returns null before the switch, which would otherwise throw on a null
        // enum.
        if (reason == null) {
            return reasonCode;
        }

        // Only five LoseReason constants map to a code. Any other constant falls to default and
        // returns null.
        switch (reason) {

            case LOW_FLOOR_PRICE:
                reasonCode = "100";
                break;
            case OTHER:
                reasonCode = "1";
                break;
            case BID_FAIL:
                reasonCode = "102";
                break;
            case CACHE_EXPIRED:
                reasonCode = "201";
                break;
            case TIMEOUT:
                reasonCode = "2";
                break;
            default:break;

        }

        return reasonCode;
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public String getNetworkSdkVersion() {
        // Asks the TTAdSdk ad manager on every call rather than caching the version.
        return TTAdSdk.getAdManager().getSDKVersion();
    }

    @Override
    public int getAdapterSdkVersion() {

        return 50000;
    }

    /**
     * 初始化SDK
     */
    @Override
    public void initializeADN(Context context, Map<String, Object> config) {

        try {
            // A null config or a non-String appId throws here. The outer catch turns that into an
            // init failure with the crash suffix.
            String app_id = (String) config.get("appId");

            boolean useMediation = false;
            Object useMediationObject = config.get("useMediation");
            if (useMediationObject != null) {
                // Unboxing cast: a value that is not a Boolean throws and ends in the outer catch
                // as well.
                useMediation = ((boolean) useMediationObject);
            }

            LogFactory.getDebugger().d("csj.AdapterProxy",() -> buildInitStartMessage());

            // A null or empty app id fails init at once, before any TTAdSdk call.
            if (TextUtils.isEmpty(app_id)) {
                //初始化错误码
                TBError initError = TBError.ERROR_ADN_INIT.copy();
                initError.setMessage(initError.getMessage() + "; 渠道AppId为空");
                callInitFail(initError.getErrorCode(), initError.getMessage());
                return;
            }

            String appName = "unknown";

            try {
                //通过包名获取应用名称
                PackageManager packageManager = context.getPackageManager();
                // getApplicationLabel returns a CharSequence. If the cast or the lookup fails, the
                // catch below keeps the name "unknown".
                appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));

            } catch (Throwable e) {
                appName = "unknown";
            }

            // Default: personalized ads off.
            String data = "[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]";
            LogFactory.getDebugger().d("csj.AdapterProxy",() -> buildPersonalizedMessage());
            if (WindMillAd.sharedAds().isPersonalizedAdvertisingOn()) {
                data = "[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]";
            }

            // A null config or controller leaves customController as it was.
            WMAdConfig adConfig = WindMillAd.sharedAds().getAdConfig();
            if (adConfig != null && adConfig.getCustomController() != null) {
                customController = adConfig.getCustomController();
            }

            TTAdConfig.Builder builder = new TTAdConfig.Builder();

            int userAge = WindMillAd.sharedAds().getUserAge();
            boolean isAdult = WindMillAd.sharedAds().isAdult();
            boolean supportMultiProcess = WindMillAd.sharedAds().isSupportMultiProcess();
            LogFactory.getDebugger().d("csj.AdapterProxy",() -> buildUserInfoMessage(isAdult, userAge, supportMultiProcess));

            // An adult flag wins over the age. Otherwise the age picks the group: 18 or over gives
            // 0, 15 to 17 gives 1, and anything lower, including 0 or a negative age, gives 2. For
            // example, a user aged 16 who is not flagged adult gets group 1.
            if (isAdult) {
                builder.setAgeGroup(0);
            } else if (userAge >= 18) {
                builder.setAgeGroup(0);
            } else if (userAge >= 15) {
                builder.setAgeGroup(1);
            } else {
                builder.setAgeGroup(2);
            }

            builder.titleBarTheme(1)
                    .data(data).allowShowNotify(true)
                    .directDownloadNetworkType(4, 6, 5, 3, 2, 1);

            builder.appId(app_id).appName(appName)
                    .supportMultiProcess(supportMultiProcess)
                    .customController(new TTCustomController() {
                        @Override
                        public boolean isCanUseLocation() {

                            boolean consentSet = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
                            LogFactory.getDebugger().d("csj.AdapterProxy",() -> buildLocationUseMessage(consentSet));

                            // With personalization off, location use is refused whatever the
                            // controller says. With it on, the controller decides, or the default
                            // does when there is no controller.
                            if (!consentSet) {

                                return false;
                            } else {
                                if (customController != null) {
                                    return customController.isCanUseLocation();
                                }
                            }

                            return super.isCanUseLocation();
                        }

                        @Override
                        public LocationProvider getTTLocation() {
                            boolean consentSet = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
                            LogFactory.getDebugger().d("csj.AdapterProxy",() -> buildLocationMessage(consentSet));

                            // Falls back to the default provider when consent is off, when there
                            // is no controller, or when the controller has no location. Otherwise
                            // the controller's latitude and longitude go into a new TTLocation.
                            if (!consentSet) {

                                return super.getTTLocation();
                            } else {
                                if (customController != null) {
                                    if (customController.getLocation() == null) {
                                        return super.getTTLocation();
                                    }
                                    return new TTLocation(customController.getLocation().getLatitude(), customController.getLocation().getLongitude());
                                }
                            }

                            return super.getTTLocation();
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            // Always false, with no consent or controller check; isCanUseWifiState
                            // below does the same.
                            return false;
                        }

                        @Override
                        public String getDevOaid() {

                            // Unlike location and app list, the OAID, Android id, external-write,
                            // audio and Android-id-use answers are not gated by the consent flag;
                            // they go straight to the controller when one is set.
                            if (customController != null) {
                                return customController.getDevOaid();
                            }

                            return super.getDevOaid();
                        }

                        @Override
                        public boolean isCanUseWriteExternal() {

                            if (customController != null) {
                                return customController.isCanUseWriteExternal();
                            }

                            return super.isCanUseWriteExternal();
                        }

                        @Override
                        public String getAndroidId() {

                            if (customController != null) {
                                return customController.getAndroidId();
                            }

                            return super.getAndroidId();
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            return false;
                        }

                        @Override
                        public boolean alist() {

                            boolean consentSet = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
                            LogFactory.getDebugger().d("csj.AdapterProxy",() -> buildAppListMessage(consentSet));

                            // App list access needs consent first, then the controller's
                            // isCanUseAppList, then the default.
                            if (!consentSet) {

                                return false;
                            }

                            if (customController != null) {
                                return customController.isCanUseAppList();
                            }
                            return super.alist();
                        }

                        @Override
                        public boolean isCanUseAndroidId() {

                            if (customController != null) {
                                return customController.isCanUseAndroidId();
                            }
                            return super.isCanUseAndroidId();
                        }

                        @Override
                        public IMediationPrivacyConfig getMediationPrivacyConfig() {

                            // Returns a new MediationPrivacyConfig on each call, so its answers
                            // also follow the current host state.
                            return new MediationPrivacyConfig() {
                                @Override
                                public  boolean isCanUseOaid() {
                                    if (customController != null) {
                                        return customController.isCanUseOaid();
                                    }

                                    return super.isCanUseOaid();
                                }
                                @Override
                                public  boolean isProgrammaticRecommend() {
                                    // The host value is used only once the host has set it
                                    // explicitly. Until then the MediationPrivacyConfig default
                                    // applies.
                                    if (WindMillAd.sharedAds().isProgrammaticRecommendSet()) {
                                        LogFactory.getDebugger().d("csj.AdapterProxy", () -> buildProgrammaticMessage());
                                        return WindMillAd.sharedAds().isProgrammaticRecommendOn();
                                    }

                                    return super.isProgrammaticRecommend();
                                }
                            };
                        }

                        @Override
                        public boolean isCanUsePermissionRecordAudio() {
                            if (customController != null) {
                                return customController.isCanUsePermissionRecordAudio();
                            }
                            return super.isCanUsePermissionRecordAudio();
                        }

                        @Override
                        public Map userPrivacyConfig() {

                            // Without a controller an empty map is returned. With one, motion_info
                            // is 1 when the sensor is allowed and 0 otherwise.
                            Map privacyMap = new HashMap();

                            if (customController != null) {
                                LogFactory.getDebugger().d("csj.AdapterProxy", () -> buildSensorMessage(customController));
                                privacyMap.put("motion_info", customController.isCanUseSensor() ? 1 : 0);
                            }

                            return privacyMap;
                        }
                    });

            // 通过反射调用 useMediation，SDK可能不支持该方法
            try {
                // getMethod throws when the builder lacks useMediation(boolean). The catch logs it
                // and init goes on without that setting, as it does if invoke fails.
                Method useMediationMethod = TTAdConfig.Builder.class.getMethod("useMediation", boolean.class);
                useMediationMethod.invoke(builder, useMediation);
                boolean mediationEnabled = useMediation;
                LogFactory.getDebugger().d("csj.AdapterProxy",() -> buildUseMediationMessage(mediationEnabled));
            } catch (Throwable e) {
                LogFactory.getLogger().e("csj.AdapterProxy",
                        () -> buildNoMediationMessage());

                if (LogFactory.getLogger().isDebug()) {
                    e.printStackTrace();
                }
            }

            // Runs after every adapter setting is on the builder and before build(), so anything
            // it does to the builder ends up in ttAdConfig.
            callInitBefore(builder);

            ttAdConfig = builder.build();

            // If the SDK is already ready, success is reported at once without init or start.
            // ttAdConfig still holds the new build, which notifyPrivacyStatusChange then uses.
            if (TTAdSdk.isSdkReady()) {
                callInitSuccess();
                return;
            }

            //初始化
            TTAdSdk.init(context, ttAdConfig);

            TTAdSdk.start(new TTAdSdk.Callback() {

                @Override
                public void success() {
                    LogFactory.getLogger().i("csj.AdapterProxy",
                            () -> buildSuccessMessage());
                    callInitSuccess();
                }

                @Override
                public void fail(int i, String s) {
                    LogFactory.getLogger().i("csj.AdapterProxy",
                            () -> buildFailMessage(i, s));

                    TBError initError = TBError.ERROR_ADN_INIT.copy();
                    // The SDK's failure code and message are added to the standard init error text
                    // before it is reported.
                    initError.setMessage(initError.getMessage() + String.format("; 渠道初始化报错: %d; %s", i, s));

                    callInitFail(initError.getErrorCode(), initError.getMessage());
                }
            });

        } catch (Throwable e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
            //初始化错误码
            TBError initError = TBError.ERROR_ADN_INIT.copy();
            // Any Throwable during setup ends here. The exception message goes into the internal
            // message, and the public message gets the crash suffix.
            initError.setMessage(initError.getMessage() + "; 渠道初始化崩溃异常");
            initError.setInternalMsg(e.getMessage());

            callInitFail(initError.getErrorCode(), initError.getMessage());
        }

    }

    @Override
    public void notifyPrivacyStatusChange() {

        try {

            // Before initializeADN has built ttAdConfig this does nothing. Only the
            // personal_ads_type data is refreshed; every other setting stays as first built.
            if (ttAdConfig != null) {

                LogFactory.getDebugger().d("csj.AdapterProxy",() -> buildPrivacyStatusMessage());
                String data = WindMillAd.sharedAds().isPersonalizedAdvertisingOn()
                        ? "[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]"
                        : "[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]";

                ttAdConfig.setData(data);

                // Pushes the changed config to the running SDK. Any exception is logged and not
                // rethrown.
                TTAdSdk.updateAdConfig(ttAdConfig);
            }
        }  catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }

            LogFactory.getLogger().e("csj.AdapterProxy",
                    () -> buildPrivacyErrorMessage(e));
        }
    }

    public static Map getBiddingToken2(Context context, Map bidFloor, Map parameters) {

        try {
            // A null parameters map throws here and the outer catch returns null. The placementId
            // becomes the slot code id.
            String bidId = (String) parameters.get("placementId");
            String userId = "";
            int adType = 7;
            // bidFloor is optional. Missing values keep the empty user id and adType 7.
            if (bidFloor != null) {
                try {
                    Object TB_UserId = bidFloor.get("TB_UserId");
                    if (TB_UserId != null) {
                        userId = (String) TB_UserId;
                    }

                    // Unboxing a missing adtype throws, and the inner catch swallows it. A user id
                    // already read is kept and adType stays 7. For example, {"TB_UserId":"u1"}
                    // gives userId "u1" with adType 7.
                    adType = (int) bidFloor.get("adtype");

                } catch (Exception e) {
                    if (LogFactory.getLogger().isDebug()) {
                        e.printStackTrace();
                    }
                }
            }


            final AdSlot.Builder adSlotBuilder = new AdSlot.Builder()
                    .setCodeId(bidId)
                    .setSupportDeepLink(true)
                    .setUserID(userId);

            String token = TTAdSdk.getAdManager().getBiddingToken(adSlotBuilder.build(), true, adType);

            // A null or empty token returns null, the same as a failure.
            if (!TextUtils.isEmpty(token)) {
                //获取到有效的token
                Map map = new HashMap();
                map.put("token",token);
                return map;
            }

        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * 解析失败的错误码
     */
    public static String parseLoseReasonCode(String finalErrMsg) {
        String reasonCode = "";
        try {
            if (!TextUtils.isEmpty(finalErrMsg)) {
                // Matches "reason:" followed by any number of spaces and then digits. Only spaces
                // are skipped, not tabs.
                Pattern pattern = Pattern.compile("reason:[\\ ]*(\\d+)");
                Matcher matcher = pattern.matcher(finalErrMsg);
                // Only the first match counts. For example, "bid fail, reason: 102" gives "102".
                // No match, or empty or null input, gives "".
                if (matcher.find()) {
                    reasonCode = matcher.group(1);
                }
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
        return reasonCode;
    }

}
