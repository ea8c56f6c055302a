/*
 * Fetches the server's version check, legal documents and client config. It caches the raw legal
 * and config JSON in the session, so listEntitlements and currentPlan can rebuild those models
 * later without a request. loadClientConfig also hands the parsed features to the AppContext and
 * the UI settings to the CacheStore.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.ClientConfig
import app.model.JsonHelper
import app.model.LegalDocument
import app.model.VersionCheck
import session.AdSession
import session.AppContext
import session.CacheStore
import config.AppInfo

class AppRepository(
    private val api: ApiClient,
    private val session: AdSession,
    private val entitlements: AppContext,
    private val ui: CacheStore,
) {
    suspend fun checkVersion(): Result<VersionCheck> = callSafely {
        // The version code is sent as a decimal string next to the channel id.
        val q = mapOf(
            "version_code" to AppInfo.versionCode().toString(),
            "channel" to AppInfo.channelId,
        )
        val raw = api.getJson("/app/version/check", q)
        VersionCheck.fromJson(raw)
    }

    suspend fun loadLegalDocuments(): Result<List<LegalDocument>> = callSafely {
        val raw = api.getJson("/app/legal")
        val items = JsonHelper.getObjectList(raw, "items")
        // The raw JSON is saved only after every item has parsed, so a parse that throws leaves
        // the earlier cache as it was.
        items.map { LegalDocument.parse(it) }.also {
            // 缓存服务端返回的原始 JSON。
            raw?.let { session.saveLegalDocumentsJson(it.toString()) }
        }
    }

    fun listEntitlements(): List<LegalDocument> {
        // Returns an empty list when nothing is cached or the cached text does not parse as a JSON
        // object.
        val raw = session.getLegalDocumentsJson() ?: return emptyList()
        val root = JsonHelper.parseJsonObject(raw) ?: return emptyList()
        return JsonHelper.getObjectList(root, "items").map { LegalDocument.parse(it) }
    }

    suspend fun loadClientConfig(): Result<ClientConfig> = callSafely {
        val raw = api.getJson("/app/config/client")
        // Cache the raw config; currentPlan() reads it back.
        raw?.let { session.saveClientConfigJson(it.toString()) }

        // Features and UI settings are applied only after parsing, while the raw JSON above is
        // already cached even if parsing then fails.
        val cfg = ClientConfig.parse(raw)
        entitlements.setFeatures(cfg.features)
        ui.setUi(cfg.ui)
        cfg
    }

    fun currentPlan(): ClientConfig? {
        return ClientConfig.parseJson(session.getClientConfigJson())
    }
}
