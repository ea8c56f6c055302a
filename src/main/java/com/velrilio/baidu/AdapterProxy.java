/*
 * Plugs Baidu ads into the WindMill custom adapter framework. It starts the Baidu SDK with the
 * channel's app id, sets personalised ads from the mediation consent flag, and reports the result
 * through callInitSuccess or callInitFail. callInitBefore receives the builder before the SDK is
 * built. The static helpers build the bidding info map and deliver win or loss to a Baidu IBidding
 * object, logging instead of throwing if Baidu fails.
 */
package com.velrilio.baidu;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.AdSettings;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.IBidding;
import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.custom.WMCustomAdapterProxy;
import com.velrilio.sdk.models.WMBidResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 百度初始化类：启动百度 SDK，并把聚合竞价结果转成百度的竞胜/竞败通知。
 */
public class AdapterProxy extends WMCustomAdapterProxy {

    @Override
    public int baseOnToBidCustomAdapterVersion() {
        return 2;
    }

    @Override
    public String getNetworkSdkVersion() {
        return AdSettings.getSDKVersion();
    }

    @Override
    public int getAdapterSdkVersion() {
        return 50000;
    }

    @Override
    public void initializeADN(Context context, Map<String, Object> config) {
        try {
            // A non-String appId throws ClassCastException here, which the catch below reports as
            // an init failure.
            String appId = (String) config.get("appId");
            // Null or empty app id fails at once, before any Baidu call, with a reason appended to
            // the error message.
            if (TextUtils.isEmpty(appId)) {
                TBError initError = TBError.ERROR_ADN_INIT.copy();
                initError.setMessage(initError.getMessage() + "; 渠道AppId为空");
                callInitFail(initError.getErrorCode(), initError.getMessage());
                return;
            }
            // Consent is set before init, so the SDK starts with the current personalised-ad
            // choice.
            AdSettings.setPersonalAds(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
            BDAdConfig.Builder builder = new BDAdConfig.Builder().setAppsid(appId);
            // The hook gets the builder before build(context), so anything it sets becomes part of
            // the config that is initialised.
            callInitBefore(builder);
            // A false return from init is reported with the plain init error and no extra text.
            if (builder.build(context).init()) {
                callInitSuccess();
            } else {
                TBError initError = TBError.ERROR_ADN_INIT.copy();
                callInitFail(initError.getErrorCode(), initError.getMessage());
            }
        } catch (Throwable e) {
            TBError initError = TBError.ERROR_ADN_INIT.copy();
            initError.setMessage(initError.getMessage() + "; 渠道初始化崩溃异常");
            initError.setInternalMsg(e.getMessage());
            callInitFail(initError.getErrorCode(), initError.getMessage());
        }
    }

    @Override
    public void notifyPrivacyStatusChange() {
        // Re-reads the same flag, so a consent change after init still reaches Baidu.
        AdSettings.setPersonalAds(WindMillAd.sharedAds().isPersonalizedAdvertisingOn());
    }

    /**
     * "ecpm" is the winning price and "reason" the loss reason's name ("OTHER" when none is given).
     */
    public static LinkedHashMap<String, Object> castBiddingInfo(WMBidResult bidResult) {
        // LinkedHashMap keeps the insertion order ecpm, reason, adn; with no lose reason the entry
        // becomes "OTHER", so reason is never null.
        LinkedHashMap<String, Object> info = new LinkedHashMap<>();
        info.put("ecpm", bidResult.winEcpm);
        info.put("reason", bidResult.loseReason == null ? WMBidResult.LoseReason.OTHER.name() : bidResult.loseReason.name());
        info.put("adn", bidResult.adn);
        return info;
    }

    public static void win(IBidding ad, String price, LinkedHashMap<String, Object> info) {
        // A throw from Baidu is logged and swallowed, so a bidding report never breaks the caller.
        try {
            ad.biddingSuccess(price, info);
        } catch (Throwable e) {
            LogFactory.getLogger().e("baidu.AdapterProxy", () -> "win: " + e);
        }
    }

    public static void loss(IBidding ad, String reason, LinkedHashMap<String, Object> info) {
        // Same as win: a failure is logged and not rethrown.
        try {
            ad.biddingFail(reason, info);
        } catch (Throwable e) {
            LogFactory.getLogger().e("baidu.AdapterProxy", () -> "loss: " + e);
        }
    }
}
