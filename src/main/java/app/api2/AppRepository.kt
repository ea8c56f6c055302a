package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.model.ClientConfig
import app.model.JsonHelper
import app.model.LegalDocument
import app.model.VersionCheck
import k0.AdSession
import k0.AppContext
import k0.UiState
import y.AppInfo

class AppRepository(
    private val api: ApiClient,
    private val session: AdSession,
    private val entitlements: AppContext,
    private val ui: UiState,
) {
    suspend fun checkVersion(): VersionCheck = callSafely {
        val q = mapOf(
            "version_code" to AppInfo.versionCode().toString(),
            "channel" to AppInfo.channel(),
        )
        val raw = api.getJson("/app/version/check", q)
        VersionCheck.fromJson(raw)
    }

    suspend fun loadLegalDocuments(): List<LegalDocument> = callSafely {
        val raw = api.getJson("/app/legal")
        val items = JsonHelper.getObjectList(raw, "items")
        // The raw response is cached only after every item parses, so a parse failure leaves the
        // previous cache in place.
        items.map { LegalDocument.fromJson(it) }.also {
            // 缓存服务端返回的原始 JSON。
            raw?.let { session.saveLegalDocumentsJson(it.toString()) }
        }
    }

    fun listEntitlements(): List<LegalDocument> {
        // With no cached JSON or unparseable JSON this returns an empty list instead of throwing.
        val raw = session.getLegalDocumentsJson() ?: return emptyList()
        val root = JsonHelper.parseJsonObject(raw) ?: return emptyList()
        return JsonHelper.getObjectList(root, "items").map { LegalDocument.fromJson(it) }
    }

    suspend fun loadClientConfig(): ClientConfig = callSafely {
        val raw = api.getJson("/app/config/client")
        // Cache the raw config; currentPlan() reads it back.
        raw?.let { session.saveClientConfigJson(it.toString()) }

        val cfg = ClientConfig.PARSER.fromJson(raw)
        // Features are applied before UI settings, and only after a successful parse.
        entitlements.setFeatures(cfg.features)
        ui.setUi(cfg.ui)
        cfg
    }

    fun currentPlan(): ClientConfig? {
        // Reads only the cache, with no network call; it can be null before loadClientConfig has
        // run.
        return ClientConfig.PARSER.parse(session.getClientConfigJson())
    }
}
