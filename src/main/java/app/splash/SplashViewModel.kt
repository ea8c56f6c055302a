/*
 * Drives the startup screen by loading legal documents, client config and version info in
 * parallel, then deciding whether missing agreements, a forced or optional upgrade prompt, or a
 * load error must be dealt with before startup continues. All UI data lives in one
 * Compose-observed StartupState, replaced by copy on each change. loadSplash runs on construction,
 * and restorePreferences resumes the flow once pending agreements are accepted. resolveStartup
 * then ensures a session, fetches ad config and picks a splash slot.
 */
package app.splash

import android.view.ViewGroup
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ApiException
import app.api.ErrorMessages
import app.api.isAuthExpired
import app.core.AppContainer
import app.core.Result
import app.model.AdConfig
import app.model.AdSlot
import app.model.AdSlotPicker
import app.model.AdSlotType
import app.model.AppVersion
import app.model.ClientConfig
import app.model.ClientFeatures
import app.model.PlatformInfo
import app.model.WechatClientConfig
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SplashViewModel(private val container: AppContainer) : ViewModel() {
    var state by mutableStateOf(StartupState())
        private set
    /**
     * Holds a non-forced upgrade only when agreements were missing at load time, so its prompt
     * waits until restorePreferences.
     */
    private var pendingResult: Pair<AppVersion, Boolean>? = null

    init { loadSplash() }

    fun restorePreferences() {
        container.storage.saveAgreements(state.pendingAgreements.associate { it.code to it.version })
        state = state.copy(pendingAgreements = emptyList())
        // Cleared before prompting so a repeated call cannot show the same upgrade twice.
        pendingResult?.let { (latest, force) ->
            pendingResult = null
            container.dialogController.showPrompt(latest, force)
        }
        // Startup continues only when no forced update blocks it and no load error was recorded.
        if (state.forceUpdate == null && state.startupError == null) {
            viewModelScope.launch { resolveStartup() }
        }
    }

    fun loadSplash() {
        state = state.copy(loading = true, banned = false, identityReady = false, startupError = null)
        viewModelScope.launch {
            // All three requests run concurrently, so the awaits finish when the slowest one does.
            val documentsDeferred = async { container.appRepository.loadLegalDocuments() }
            val configDeferred = async { container.appRepository.loadClientConfig() }
            val versionDeferred = async { container.appRepository.checkVersion() }
            val documents = documentsDeferred.await()
            val clientResult = configDeferred.await()
            val versionResult = versionDeferred.await()
            // Each failed load falls back to a local value: documents to listEntitlements, config
            // to currentPlan and then a built-in default.
            val legalDocuments = documents.valueOrNull() ?: container.appRepository.listEntitlements()
            val config = clientResult.valueOrNull()
                ?: container.appRepository.currentPlan()
                ?: ClientConfig(
                    null, agreements = emptyList(), features = ClientFeatures.NONE,
                    wechat = WechatClientConfig.DEFAULT, platform = PlatformInfo.getDefault(),
                )
            container.shareRepository.saveWechat(config.wechat)
            val missingAgreements = config.getUnagreedAgreements(container.storage.agreedKeys())
            val latestVersion = versionResult.valueOrNull()
            val forceUpdate = latestVersion?.takeIf { it.forceUpdate }?.latest
            val softUpgrade = latestVersion?.takeIf { it.hasUpdate && !it.forceUpdate }?.latest
            // Example: a soft upgrade with one missing agreement is deferred here, while the same
            // upgrade with no missing agreements is prompted right away below.
            pendingResult = softUpgrade?.let { it to false }?.takeIf { missingAgreements.isNotEmpty() }
            // A forced update prompts even while agreements are missing, and a soft one prompts
            // only when none are missing.
            if (forceUpdate != null || missingAgreements.isEmpty()) {
                forceUpdate?.let { container.dialogController.showPrompt(it, true) }
                    ?: softUpgrade?.let { container.dialogController.showPrompt(it, false) }
            }
            // Only a failed version check sets the transient message.
            state = state.copy(
                loading = false, forceUpdate = forceUpdate, pendingAgreements = missingAgreements,
                documents = legalDocuments, features = config.features, platform = config.platform,
                adConfig = AdConfig.EMPTY, splashSlot = null,
                message = (versionResult as? Result.Err)?.error?.let { ErrorMessages.toMessage(it) },
            )
            // The first error among documents, config and version wins, and any failure stops
            // startup even though fallbacks already filled the state.
            val failure = (documents as? Result.Err)?.error ?: (clientResult as? Result.Err)?.error ?: (versionResult as? Result.Err)?.error
            if (failure != null) {
                state = state.copy(startupError = ErrorMessages.toMessage(failure))
            } else if (missingAgreements.isEmpty() && forceUpdate == null) {
                resolveStartup()
            }
        }
    }

    fun clearMessage() { state = state.copy(message = null) }

    suspend fun resolveStartup() {
        state = state.copy(loading = true, startupError = null)
        // A failed guest login or profile load ends startup, and an expired-auth error also marks
        // the state banned.
        fetchResult()?.let { error ->
            state = state.copy(loading = false, banned = error.isAuthExpired, startupError = ErrorMessages.toMessage(error))
            return
        }
        // A failed ad config fetch degrades to empty ads, so identityReady is still set.
        val config = container.adsApi.fetchAdConfig().valueOrNull() ?: AdConfig.EMPTY
        state = state.copy(loading = false, adConfig = config, splashSlot = buildSplashState(config), identityReady = true)
    }

    fun resetState() { state = state.copy(splashSlot = null) }

    private suspend fun buildSplashState(adConfig: AdConfig): AdSlot? {
        // Without slots no splash is picked and the profile is not loaded.
        if (adConfig.slots.isEmpty()) return null
        val me = container.sessionManager.loadProfile().valueOrNull()
        // A profile that fails to load counts as not a new user.
        return AdSlotPicker.pickSlot(adConfig.slotsOfType(AdSlotType.SPLASH), container.storage, adConfig.strategy, me?.isCreatedWithin(adConfig.strategy.newUserDays) == true)
    }

    // Logs in as guest only when no token is saved, then loads the profile.
    private suspend fun fetchResult(): ApiException? {
        val token = container.storage.accessToken
        if (token.isNullOrBlank()) {
            container.sessionManager.guestLogin().errorOrNull()?.let { return it }
        }
        return container.sessionManager.loadProfile().errorOrNull()
    }

    /**
     * Does nothing when no slot was picked or after resetState cleared it.
     */
    suspend fun renderAd(group: ViewGroup) { state.splashSlot?.let { container.adRewardFlow.checkSplashShown(it, group) } }
}
