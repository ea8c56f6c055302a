// Stand-in for the Baidu ad SDK (not served here): only the members the project calls.
package com.baidu.mobads.sdk.api;

import java.util.HashMap;
import java.util.Map;

public class RequestParameters {
    public final Map<String, String> custExt;

    RequestParameters(Map<String, String> custExt) { this.custExt = custExt; }

    public static class Builder {
        private final Map<String, String> custExt = new HashMap<>();
        public Builder addCustExt(String key, String value) { custExt.put(key, value); return this; }
        public Builder downloadAppConfirmPolicy(int policy) { return this; }
        public RequestParameters build() { return new RequestParameters(custExt); }
    }
}
