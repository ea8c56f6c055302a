// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Common part of every stand-in ad: bidding notices, request id and release. */
public abstract class TTClientBidding {
    private final Map<String, Object> extra = new HashMap<>();

    protected TTClientBidding() { extra.put("request_id", UUID.randomUUID().toString()); }

    public void setPrice(Double price) { if (price != null) extra.put("price", price); }
    public void win(Double price) { }
    public void loss(Double price, String reason, String winner) { }
    public Map<String, Object> getMediaExtraInfo() { return extra; }
    public TTClientBidding getMediationManager() { return this; }
    public void destroy() { }
}
