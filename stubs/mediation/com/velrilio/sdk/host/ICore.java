// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.host;

import com.velrilio.sdk.core.api.IQuickAppCheck;
import com.velrilio.sdk.core.api.IWindMillSDK;
import com.velrilio.sdk.core.api.ad.banner.IWMBannerAd;
import com.velrilio.sdk.core.api.ad.feed.IWMNativeAd;
import com.velrilio.sdk.core.api.ad.interstitial.IWMInterstitialAd;
import com.velrilio.sdk.core.api.ad.reward.IWMRewardAd;
import com.velrilio.sdk.core.api.ad.splash.IWMSplashAd;

import java.util.Map;

public interface ICore {
    IWindMillSDK getWMSdk();
    IWMNativeAd getWMNative();
    IWMSplashAd getWMSplash();
    IWMRewardAd getWMReward();
    IWMInterstitialAd getWMInterstitial();
    IWMBannerAd getWMBanner();
    IQuickAppCheck getQuickAppCheck();
    void report(String event, Map<String, String> args);
}
