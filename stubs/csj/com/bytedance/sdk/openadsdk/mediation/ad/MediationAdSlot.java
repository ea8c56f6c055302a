// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

/** Mediation options of a request; the adapters reach its builder only by reflection. */
public class MediationAdSlot implements IMediationAdSlot {
    public static class Builder {
    }
}
