// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.UUID;

/** Common part of the stand-in ads: price levels, request id and bidding notices. */
abstract class StandInAd implements IBidding {
    private final String requestId = UUID.randomUUID().toString();

    public String getECPMLevel() { return "100"; }
    public String getPECPM() { return "100"; }
    public Object getAdDataForKey(String key) { return "request_id".equals(key) ? requestId : null; }
    public void biddingSuccess(String ecpm, HashMap<String, Object> info) { }
    public void biddingFail(String reason, HashMap<String, Object> info) { }
}
