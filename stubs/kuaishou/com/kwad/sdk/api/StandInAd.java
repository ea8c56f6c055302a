// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.HashMap;
import java.util.Map;

/** Common part of the stand-in ads: request id, price and bidding notices. */
abstract class StandInAd {
    private final Map<String, Object> extra = new HashMap<>();

    StandInAd() { extra.put("llsid", System.nanoTime()); }

    public Map<String, Object> getMediaExtraInfo() { return extra; }
    public int getECPM() { return 100; }
    public void setBidEcpm(long price, long secondPrice) { }
    public void reportAdExposureFailed(int reason, AdExposureFailedReason info) { }
}
