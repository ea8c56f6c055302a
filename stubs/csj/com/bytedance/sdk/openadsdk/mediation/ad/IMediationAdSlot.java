// Stand-in for the CSJ (Pangle) ad SDK (not served here): only the members the project calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface IMediationAdSlot {
}
