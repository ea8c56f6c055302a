// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk;

import com.velrilio.sdk.models.AdInfo;

public interface WMAdSourceStatusListener {
    void onAdSourceBiddingFailed(AdInfo adInfo, WindMillError error);
    void onAdSourceBiddingStart(AdInfo adInfo);
    void onAdSourceBiddingSuccess(AdInfo adInfo);
    void onAdSourceLoadFailed(AdInfo adInfo, WindMillError error);
    void onAdSourceLoadStart(AdInfo adInfo);
    void onAdSourceLoadSuccess(AdInfo adInfo);
}
