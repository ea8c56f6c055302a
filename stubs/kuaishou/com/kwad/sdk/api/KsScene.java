// Stand-in for the Kuaishou ad SDK (not served here): only the members the project calls.
package com.kwad.sdk.api;

import com.kwad.sdk.api.model.NativeAdExtraData;

import java.util.Map;

/** An ad request: position id and count. */
public class KsScene {
    final long posId;
    final int adNum;

    KsScene(long posId, int adNum) { this.posId = posId; this.adNum = adNum; }

    public static class Builder {
        private final long posId;
        private int adNum = 1;

        public Builder(long posId) { this.posId = posId; }

        public Builder adNum(int num) { adNum = Math.max(1, num); return this; }
        public Builder screenOrientation(int orientation) { return this; }
        public Builder rewardCallbackExtraData(Map<String, String> data) { return this; }
        public Builder setSensorType(int type) { return this; }
        public Builder setBidResponseV2(String response) { return this; }
        public Builder setNativeAdExtraData(NativeAdExtraData data) { return this; }
        public KsScene build() { return new KsScene(posId, adNum); }
    }
}
