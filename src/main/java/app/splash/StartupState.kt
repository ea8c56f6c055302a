/*
 * Collects what the splash screen learns during startup in one immutable value. Its defaults
 * describe the state before anything has loaded, with loading true and identity not ready, so
 * isIdle starts false.
 */
package app.splash

import app.model.AdConfig
import app.model.AdSlot
import app.model.AgreementBrief
import app.model.LegalDocument
import app.model.AppVersion
import app.model.ClientFeatures
import app.model.PlatformInfo

data class StartupState(
    val loading: Boolean = true,
    val forceUpdate: AppVersion? = null,
    val pendingAgreements: List<AgreementBrief> = emptyList(),
    val documents: List<LegalDocument> = emptyList(),
    val features: ClientFeatures = ClientFeatures.NONE,
    val platform: PlatformInfo = PlatformInfo.getDefault(),
    val adConfig: AdConfig = AdConfig.EMPTY,
    val splashSlot: AdSlot? = null,
    val banned: Boolean = false,
    val identityReady: Boolean = false,
    val startupError: String? = null,
    val message: String? = null,
) {
    /**
     * Idle needs every blocker cleared at once: loading done, no forced update, no pending
     * agreements, not banned, identity ready and no startup error. Message, ads, features and
     * documents play no part.
     */
    val isIdle: Boolean
        get() = !loading && forceUpdate == null && pendingAgreements.isEmpty() &&
            !banned && identityReady && startupError == null
}
