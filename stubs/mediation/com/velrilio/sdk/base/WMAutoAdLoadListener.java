// Stand-in for the ad-mediation SDK (not served here): only the members the project calls.
package com.velrilio.sdk.base;

import com.velrilio.sdk.WindMillError;

public interface WMAutoAdLoadListener {
    void onAutoAdLoadSuccess(String placementId);
    void onAutoAdLoadFail(WindMillError error, String placementId);
}
