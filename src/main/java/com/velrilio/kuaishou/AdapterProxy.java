/*
 * Adapts the KsAdSDK ad network to the WMCustomAdapterProxy contract. initializeADN applies the
 * WindMillAd privacy flags, builds an SdkConfig whose KsCustomController callbacks route
 * device-data questions through those flags and an optional WMCustomController, and then starts
 * the SDK. Each outcome is reported through callInitSuccess or callInitFail. The customController
 * field is set during initialization and read later by those callbacks and by
 * queryInstalledPackageNames. The static helpers serve the ad-loading side: they build a bid token
 * for a placement, turn the "llsid" value into a request id map, and translate a WMBidResult into
 * win or loss calls on a BiddingCallback.
 */
package com.velrilio.kuaishou;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;

import com.czhj.sdk.common.json.JSONSerializer;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.KsInitCallback;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.SdkConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;
import com.velrilio.sdk.WMAdConfig;
import com.velrilio.sdk.WMCustomController;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.util.NumberUtils;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.models.WMBidResult;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterProxy extends WMCustomAdapterProxy {

    /**
     * Stays null unless the WindMillAd config supplies a controller during initializeADN. While it
     * is null, the KsCustomController callbacks fall back to their superclass defaults, and
     * queryInstalledPackageNames returns an empty list.
     */
    public WMCustomController customController;


    @Override
    public String getChannelAppId() {
        return KsAdSDK.getAppId();
    }

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    /**
     * Reports its result only through callInitSuccess or callInitFail, never by throwing: any
     * Throwable is caught at the end. With a start callback, the result arrives asynchronously
     * from KsInitCallback; otherwise success is reported right after KsAdSDK.init returns.
     */
    @Override
    public void initializeADN(Context context, Map<String, Object> adNetworkContext) {

        try {
            // Both values are cast directly. A non-String value throws ClassCastException, which
            // the outer catch reports as an init failure.
            String appId = (String) adNetworkContext.get("appId");
            String apiKey = (String) adNetworkContext.get("apiKey");

            LogFactory.getDebugger().d("kuaishou.AdapterProxy",() -> initStartMessage());

            // A null or empty appId fails fast, before any SDK state is changed.
            if (TextUtils.isEmpty(appId)) {
                TBError tbError = TBError.ERROR_ADN_INIT.copy();
                tbError.setMessage(tbError.getMessage() + "; 渠道AppId为空");
                callInitFail(tbError.getErrorCode(), tbError.getMessage());
                return;
            }

            // Uses the "appName" parameter if it is present, otherwise the application label from
            // PackageManager. Any failure, including a label that is not a String, is swallowed
            // and leaves "unknown".
            String appName = "unknown";
            try {
                String params_appName = (String) adNetworkContext.get("appName");
                if (params_appName == null || TextUtils.isEmpty(params_appName)) {
                    PackageManager pm = context.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
                    appName = (String) pm.getApplicationLabel(info);
                } else {
                    appName = (String) params_appName;
                }
            } catch (Throwable ignored) {
            }

            // Becomes true only if the builder accepts a start callback by reflection. It decides
            // whether KsAdSDK.start must be invoked after init.
            boolean hasStartCallback = false;
            // The personalization flag is pushed before init so the SDK starts with the current
            // consent state. notifyPrivacyStatusChange repeats this for later changes.
            KsAdSDK.setPersonalRecommend(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());

            LogFactory.getDebugger().d("kuaishou.AdapterProxy",() -> programmaticRecommendMessage());
            // The programmatic flag is forwarded only when the host set it explicitly, so the SDK
            // keeps its own default otherwise.
            if (WindMillAd.sharedAds().isProgrammaticRecommendSet()) {
                KsAdSDK.setProgrammaticRecommend(WindMillAd.sharedAds().isProgrammaticRecommendOn());
            }

            // The field is assigned only when a controller exists. A null config therefore leaves
            // any earlier value in place.
            WMAdConfig mLineAdConfig = WindMillAd.sharedAds().getAdConfig();
            if (mLineAdConfig != null && mLineAdConfig.getCustomController() != null) {
                customController = mLineAdConfig.getCustomController();
            }
            // Each callback below is asked by the SDK at runtime. Location, installed packages and
            // their getters first check the personalization flag, then defer to customController,
            // then to the superclass default.
            SdkConfig.Builder customBuilder = new SdkConfig.Builder()
                    .appName(appName)
                    .showNotification(true)
                    .customController(new KsCustomController() {
                        @Override
                        public boolean canReadLocation() {
                            // With personalization off, location reading is refused regardless of
                            // what customController allows.
                            boolean isCanUse = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
                            LogFactory.getDebugger().d("kuaishou.AdapterProxy",() -> canUseLocationMessage(isCanUse));
                            if (!isCanUse) {
                                return false;
                            }
                            if (customController != null) {
                                return customController.isCanUseLocation();
                            }
                            return super.canReadLocation();
                        }

                        @Override
                        public boolean canUsePhoneState() {
                            // Phone state, network state and MAC address access are always
                            // refused, independent of personalization and of customController.
                            return false;
                        }

                        @Override
                        public boolean canUseOaid() {
                            // The OAID, storage and Android ID callbacks are not gated by
                            // personalization: they depend only on customController being set.
                            if (customController != null) {
                                return customController.isCanUseOaid();
                            }
                            return super.canUseOaid();
                        }

                        @Override
                        public boolean canReadInstalledPackages() {
                            boolean isCanUse = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
                            LogFactory.getDebugger().d("kuaishou.AdapterProxy",() -> canUseAppListMessage(isCanUse));

                            if (!isCanUse) {
                                return false;
                            }

                            if (customController != null) {
                                return customController.isCanUseAppList();
                            }

                            return super.canReadInstalledPackages();
                        }

                        @Override
                        public boolean canUseNetworkState() {
                            return false;
                        }

                        @Override
                        public boolean canUseMacAddress() {
                            return false;
                        }

                        @Override
                        public boolean canUseStoragePermission() {
                            if (customController != null) {
                                return customController.isCanUseWriteExternal();
                            }
                            return super.canUseStoragePermission();
                        }

                        @Override
                        public String getOaid() {
                            if (customController != null) {
                                return customController.getDevOaid();
                            }
                            return super.getOaid();
                        }

                        @Override
                        public String getAndroidId() {
                            if (customController != null) {
                                return customController.getAndroidId();
                            }
                            return super.getAndroidId();
                        }

                        @Override
                        public List getInstalledPackages() {
                            // Returns an empty list when personalization is off. With a
                            // controller, the names come from
                            // customController.getInstalledPackages via
                            // queryInstalledPackageNames; an exception in that path also yields an
                            // empty list.
                            boolean isCanUse = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
                            LogFactory.getDebugger().d("kuaishou.AdapterProxy",() -> installedPackagesMessage(isCanUse));
                            if (!isCanUse) {
                                return new ArrayList<>();
                            }
                            if (customController != null) {
                                return getInstalledPackageNames(AdapterProxy.this);
                            }
                            return super.getInstalledPackages();
                        }

                        @Override
                        public Location getLocation() {
                            boolean isCanUse = WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
                            LogFactory.getDebugger().d("kuaishou.AdapterProxy",() -> getLocationMessage(isCanUse));

                            // Unlike the other gated callbacks, a disabled flag falls back to the
                            // superclass default here instead of returning an empty value.
                            if (!isCanUse) {
                                return super.getLocation();
                            }

                            if (customController != null) {
                                return customController.getLocation();
                            }
                            return super.getLocation();
                        }

                    });

            // setStartCallback is looked up by reflection, so this code works with builders that
            // lack the method. When the method is missing, the catch leaves hasStartCallback false
            // and the non-callback path below is used.
            try {
                Method setStartCallback = customBuilder.getClass().getMethod("setStartCallback", KsInitCallback.class);
                setStartCallback.invoke(customBuilder, new KsInitCallback() {
                    @Override
                    public void onSuccess() {
                        LogFactory.getLogger().i("kuaishou.AdapterProxy",() -> onSuccessMessage());
                        callInitSuccess();
                    }

                    @Override
                    public void onFail(int error, String message) {
                        LogFactory.getLogger().i("kuaishou.AdapterProxy",() -> onFailMessage());
                        TBError tbError = TBError.ERROR_ADN_INIT.copy();
                        // The SDK error code and message are appended to the standard init error
                        // message. For example, error 40001 with message "x" adds both values to
                        // the text.
                        tbError.setMessage(new StringBuilder(tbError.getMessage()).append(String.format("; 渠道初始化报错: %d; %s", error, message)).toString());
                        callInitFail(tbError.getErrorCode(), tbError.getMessage());
                    }
                });
                hasStartCallback = true;
            } catch (Throwable throwable) {
                if (LogFactory.getLogger().isDebug()) {
                    throwable.printStackTrace();
                }
            }
            // Runs before appId and appKey are applied and before build, so anything
            // callInitBefore changes on the builder is part of the built config.
            callInitBefore(customBuilder);
            com.kwad.sdk.api.SdkConfig sdkConfig = customBuilder.appId(appId)
                    .appKey(apiKey)
                    .build();
            // If the SDK is already initialized, success is reported at once. The freshly built
            // config is then discarded and init is not repeated.
            if (KsAdSDK.haseInit()) {
                callInitSuccess();
                return;
            }
            KsAdSDK.init(context, sdkConfig);
            // When a start callback was registered, the SDK reports the result through it after
            // start runs. A failure to invoke start is reported here instead, with the exception
            // message as the internal message.
            if (hasStartCallback) {
                try {
                    KsAdSDK.class.getMethod("start").invoke(null);
                } catch (Throwable throwable) {
                    TBError tbError = TBError.ERROR_ADN_INIT.copy();
                    tbError.setMessage(tbError.getMessage() + "; 渠道初始化崩溃异常");
                    tbError.setInternalMsg(throwable.getMessage());
                    callInitFail(tbError.getErrorCode(), tbError.getMessage());
                }
            } else {
                callInitSuccess();
            }

        } catch (Throwable throwable) {
            // Catches anything thrown above, including cast errors and SDK exceptions, and turns
            // it into ERROR_ADN_INIT. The stack trace is printed only in debug mode.
            if (LogFactory.getLogger().isDebug()) {
                throwable.printStackTrace();
            }
            TBError tbError = TBError.ERROR_ADN_INIT.copy();
            tbError.setMessage(tbError.getMessage() + "; 渠道初始化崩溃异常");
            tbError.setInternalMsg(throwable.getMessage());
            callInitFail(tbError.getErrorCode(), tbError.getMessage());
        }

    }

    @Override
    public void notifyPrivacyStatusChange() {
        try {
            LogFactory.getDebugger().d("kuaishou.AdapterProxy",() -> privacyStatusMessage());
            KsAdSDK.setPersonalRecommend(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
            if (WindMillAd.sharedAds().isProgrammaticRecommendSet()) {
                KsAdSDK.setProgrammaticRecommend(WindMillAd.sharedAds().isProgrammaticRecommendOn());
            }
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getAdapterSdkVersion() {

        return 50000;
    }

    @Override
    public String getNetworkSdkVersion() {
        return KsAdSDK.getSDKVersion();
    }

    public static WMCustomController getCustomController(AdapterProxy proxy) {
        return proxy.customController;
    }

    public static List getInstalledPackageNames(AdapterProxy proxy) {
        return proxy.queryInstalledPackageNames();
    }

    /**
     * Maps the controller's PackageInfo list to package names and skips null entries. For example,
     * three entries with one null give two names. A null controller, a null or empty list, or an
     * exception each yields a new empty list.
     */
    public final List queryInstalledPackageNames() {
        try {
            if (customController == null) {
                return new ArrayList();
            }
            List<PackageInfo> packageInfos = customController.getInstalledPackages();
            if (packageInfos == null || packageInfos.isEmpty()) {
                return new ArrayList();
            }

            List<String> nameList = new ArrayList<>();

            for (int i = 0; i < packageInfos.size(); i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if (packageInfo != null) {
                    nameList.add(packageInfo.packageName);
                }
            }
            return nameList;
        } catch (Exception e) {
            if (LogFactory.getLogger().isDebug()) {
                e.printStackTrace();
            }
        }
        return new ArrayList();

    }

    /**
     * Returns a new map holding "request_id" set to the string form of info's "llsid" value.
     * Returns null when info is null or has no "llsid", so callers must handle null.
     */
    public static Map<String, Object> getRequestId(Map<String, Object> info) {
        if (info != null) {
            Object params = info.get("llsid");
            LogFactory.getLogger().d("kuaishou.AdapterProxy", () -> requestIdMessage(params));
            if (params != null) {
                Map<String, Object> userParams = new HashMap<>();
                userParams.put("request_id", params.toString());
                LogFactory.getLogger().d("kuaishou.AdapterProxy", () -> requestIdMapMessage(userParams));
                return userParams;
            }
        }
        return null;
    }

    /**
     * Returns a map with the single key "sdkToken", or null when the token is empty or any step
     * throws. A null nativeInfo or a missing "placementId" also ends in null through the catch.
     */
    public static Map createBidToken(Context context, Map localExtra, Map nativeInfo) {


        try {
            String slotId = (String) nativeInfo.get("placementId");

            // One trailing "L" or "l" is dropped before parsing, so "123456L" becomes "123456".
            if (slotId.endsWith("L") || slotId.endsWith("l")) {
                slotId = slotId.substring(0, slotId.length() - 1);
            }

            // Orientation defaults to 1 and becomes 2 only when "playDirection" equals the String
            // "1"; an Integer 1 does not match.
            int orientation = 1;
            Object videoOrientation = nativeInfo.get("playDirection");
            if (videoOrientation != null && videoOrientation.equals("1")) {
                orientation = 2;
            }

            Map<String, String> rewardCallbackExtraData = new HashMap<>();
            // The inner catch protects only the extra-data step. If it fails, for example because
            // "TB_UserId" is not a String, the token request still goes ahead with whatever was
            // collected.
            if (localExtra != null) {
                try {
                    Object object_thirdUserId = localExtra.get("TB_UserId");
                    if (object_thirdUserId != null) {
                        String thirdUserId = (String) object_thirdUserId;
                        rewardCallbackExtraData.put("thirdUserId", thirdUserId);
                    }
                    // "TB_UserId" is removed from the caller's own map before serialization, so it
                    // goes only into "thirdUserId" and not into "extraData". The caller sees the
                    // map without that key afterwards.
                    localExtra.remove("TB_UserId");
                    String localExtraObject = JSONSerializer.Serialize(localExtra);
                    rewardCallbackExtraData.put("extraData", localExtraObject);
                } catch (Exception e) {
                    if (LogFactory.getLogger().isDebug()) {
                        e.printStackTrace();
                    }
                }
            }

            long posId = NumberUtils.parseLong(slotId);
            KsScene scene = new KsScene.Builder(posId)
                    .screenOrientation(orientation)
                    .rewardCallbackExtraData(rewardCallbackExtraData)
                    .build();
            String ksToken = KsAdSDK.getLoadManager().getBidRequestTokenV2(scene);
            if (TextUtils.isEmpty(ksToken)) {
                return null;
            } else {
                Map map = new HashMap();
                map.put("sdkToken", ksToken);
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
     * Implemented by the ad-type adapters. It receives the translated win or loss data from
     * notifyBiddingResult.
     */
    public interface BiddingCallback {
        void onLoss(int ksFailReason, AdExposureFailedReason adExposureFailedReason);

        void onWin(long winEcpm, long secondEcpm);
    }

    /**
     * Does nothing for a null result or callback. Exceptions from parsing or from the callback are
     * logged as errors and not rethrown.
     */
    public static void notifyBiddingResult(WMBidResult result, BiddingCallback callback) {
        if (result == null || callback == null) {
            return;
        }
        try {
            if (result.isWin) {
                // On a win, both prices are parsed to longs and passed straight to onWin as the
                // winning and second price.
                long winEcpm = NumberUtils.parseLong(result.winEcpm);
                long lossEcpm = NumberUtils.parseLong(result.lossEcpm);

                LogFactory.getLogger().i("kuaishou.AdapterProxy",() -> winResultMessage(winEcpm,lossEcpm));
                callback.onWin(
                        winEcpm,
                        lossEcpm
                );
            } else {
                Integer ksFailReason = toKsFailReasonCode(result.loseReason);
                AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
                String adnName = "other";
                // adnType is only written to the log message and is not set on
                // adExposureFailedReason.
                int adnType = result.adn == 19 ? 1 : 2;
                // isShow and isClick fall back to 2 when the result does not carry the value.
                int isShow = result.isShow != null ? result.isShow.getValue() : 2;
                int isClick = result.isClick != null ? result.isClick.getValue() : 2;
                adExposureFailedReason.setIsClick(isClick);
                adExposureFailedReason.setIsShow(isShow);
                // Only adn values 13, 16 and 21 get a specific name; every other value keeps
                // "other".
                switch (result.adn) {
                    case 13:
                        adnName = "chuanshanjia";
                        break;
                    case 16:
                        adnName = "guangdiantong";
                        break;
                    case 21:
                        adnName = "baidu";
                }
                // A copy is needed because adnName is reassigned above, and a Java lambda may
                // capture only effectively final locals.
                String reportedAdnName = adnName;

                adExposureFailedReason.setAdnName(reportedAdnName);
                if (!TextUtils.isEmpty(result.adUserName)) {
                    adExposureFailedReason.setAdUserName(result.adUserName);
                }
                if (!TextUtils.isEmpty(result.adTitle)) {
                    adExposureFailedReason.setAdTitle(result.adTitle);
                }
                // The win price is set only when present. It is parsed as an int here, while the
                // win branch parses it as a long.
                if (!TextUtils.isEmpty(result.winEcpm)) {
                    adExposureFailedReason.setWinEcpm(NumberUtils.parseInt(result.winEcpm));
                }
                LogFactory.getLogger().i("kuaishou.AdapterProxy",() -> lossResultMessage(adnType,isShow,isClick,ksFailReason,reportedAdnName,result));

                callback.onLoss(ksFailReason, adExposureFailedReason);
            }

        } catch (Exception e) {

            LogFactory.getLogger().e("kuaishou.AdapterProxy",() -> biddingErrorMessage(e));
        }
    }

    /**
     * LOW_FLOOR_PRICE maps to 1, BID_FAIL to 2, CACHE_EXPIRED to 3 and FILTER_PRODUCT to 4. A null
     * reason or any other enum value gives 0.
     */
    public static Integer toKsFailReasonCode(WMBidResult.LoseReason loseReason) {
        int ksFailReason = 0;
        if (loseReason == null) {
            return ksFailReason;
        }

        switch (loseReason) {
            case LOW_FLOOR_PRICE:
                ksFailReason = 1;
                break;
            case BID_FAIL:
                ksFailReason = 2;
                break;
            case CACHE_EXPIRED:
                ksFailReason = 3;
                break;
            case FILTER_PRODUCT:
                ksFailReason = 4;
                break;
        }

        return ksFailReason;
    }


    /**
     * The message builders below are passed to the logger as lambdas, so the strings, including
     * the WindMillAd flag lookups, are built inside the lambda rather than at the logging call.
     */
    private static String initStartMessage() {
        return "initializeADN Start ";
    }
    private static String programmaticRecommendMessage() {
        return "setProgrammaticRecommend: " + WindMillAd.sharedAds().isProgrammaticRecommendOn();
    }
    private static String onSuccessMessage() {
        return "onSuccess";
    }
    private static String onFailMessage() {
        return "onFail";
    }
    private static String canUseAppListMessage(boolean isCanUse) {
        return "isCanUseAppList setSupportPersonalized: " + isCanUse;
    }
    private static String canUseLocationMessage(boolean isCanUse) {
        return "isCanUseLocation setSupportPersonalized: " + isCanUse;
    }
    private static String installedPackagesMessage(boolean isCanUse) {
        return "getInstalledPackages setSupportPersonalized: " + isCanUse;
    }
    private static String getLocationMessage(boolean isCanUse) {
        return "getLocation setSupportPersonalized: " + isCanUse;
    }
    /**
     * Reads both flags live, so the logged values are the ones in effect when the message is
     * built.
     */
    public static String privacyStatusMessage() {
        return "notifyPrivacyStatusChange setProgrammaticRecommend: " + WindMillAd.sharedAds().isProgrammaticRecommendOn() + ", setSupportPersonalized: " + WindMillAd.sharedAds().isPersonalizedAdvertisingOn();
    }
    public static String requestIdMessage(Object params) {
        return "getRequestId " + params;
    }
    public static String requestIdMapMessage(Map userParams) {
        return "getRequestId " + userParams;
    }

    public static String winResultMessage(long winEcpm, long lossEcpm) {
        return "notifyBiddingResult: isWin=true, " +
                "winEcpm=" + winEcpm +
                ", lossEcpm=" + lossEcpm;
    }
    /**
     * Logs adnType, isShow, isClick, the reason code and the adn name next to the raw winEcpm,
     * adTitle and adUserName fields of the result. Unset fields appear as "null".
     */
    public static String lossResultMessage(int adnType, int isShow, int isClick, Integer ksFailReason, String adnName, WMBidResult result) {
        return "notifyBiddingResult: isWin=false, " +
                "adnType=" + adnType +
                ", isShow=" + isShow +
                ", IsClick=" + isClick +
                ", ksFailReasonCode=" + ksFailReason +
                ", adnName=" + adnName +
                ", winEcpm=" + result.winEcpm +
                ", adTitle=" + result.adTitle +
                ", adUserName=" + result.adUserName;
    }
    public static String biddingErrorMessage(Exception e) {
        return "notifyBiddingResult error: " + e.getMessage();
    }
}
