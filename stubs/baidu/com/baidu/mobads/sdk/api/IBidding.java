// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;

/** Bidding notices every stand-in ad takes. */
public interface IBidding {
    void biddingSuccess(String ecpm, HashMap<String, Object> info);
    void biddingFail(String reason, HashMap<String, Object> info);
}
