/*
 * Decides whether a feature is on by combining a server entitlement map with client-side switches.
 * Both must agree for the switch-gated features.
 */
package app.model

data class FeatureFlags(
    val entitlements: Map<String, Boolean> = emptyMap(),
    val clientFeatures: ClientFeatures = ClientFeatures.NONE
) {
    fun isEnabled(feature: FeatureType): Boolean {
        // A missing key and an explicit false both deny. With the empty DEFAULT map, every feature
        // is off.
        if (entitlements[feature.code] != true) return false
        // This when has no else, so a new FeatureType value will not compile until it is handled
        // here. Task, Encyclopedia and SignIn need only the entitlement.
        return when (feature) {
            FeatureType.Task -> true
            FeatureType.Encyclopedia -> true
            FeatureType.Withdraw -> clientFeatures.withdrawEnabled
            FeatureType.Invite -> clientFeatures.inviteEnabled
            FeatureType.Shop -> clientFeatures.shopEnabled
            FeatureType.SignIn -> true
            FeatureType.Team -> clientFeatures.teamEnabled
            FeatureType.Feedback -> clientFeatures.feedbackEnabled
        }
    }

    companion object {
        val DEFAULT = FeatureFlags()
    }
}
