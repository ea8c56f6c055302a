// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk;

/** An ad request: code id and the few options the adapters set. */
public class AdSlot {
    public final String codeId;
    public final int adCount;

    AdSlot(Builder b) { codeId = b.codeId; adCount = b.adCount; }

    public static class Builder {
        private String codeId;
        private int adCount = 1;
        public Builder setCodeId(String codeId) { this.codeId = codeId; return this; }
        public Builder setAdCount(int count) { this.adCount = Math.max(1, count); return this; }
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setUserID(String userId) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setMediaExtra(String extra) { return this; }
        public Builder withBid(String bidResponse) { return this; }
        public AdSlot build() { return new AdSlot(this); }
    }
}
