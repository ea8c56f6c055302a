/*
 * Wraps the ad endpoints of ApiClient, each call run inside callSafely, which hands back a Result.
 * Acknowledgement and impression reporting build a JSON body, post it, discard the response and
 * yield Unit. Config fetching parses the response into an AdConfig.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.AdConfig
import org.json.JSONObject

/** Ad endpoints. */
class AdsApi(private val api: ApiClient) {

    /** POST /app/ads/ack; trans_id is sent only when given. */
    suspend fun acknowledgeAd(
        eventId: String,
        platformCode: String,
        slotCode: String,
        transId: String? = null,
    ) = callSafely {
        // trans_id is left out when null, but an empty string is still sent.
        val body = JSONObject()
            .put("event_id", eventId)
            .put("platform_code", platformCode)
            .put("slot_code", slotCode)
            .apply { if (transId != null) put("trans_id", transId) }
        api.postJson("/app/ads/ack", body)
        Unit
    }

    /** GET /app/ads/config -> AdConfig. */
    suspend fun fetchAdConfig(): Result<AdConfig> = callSafely {
        // The hard cast throws inside callSafely when the response is not a JSON object.
        AdConfig.parse(api.getJson("/app/ads/config") as JSONObject)
    }

    /** POST /app/ads/impression; scene is sent only when not blank. */
    suspend fun reportImpression(eventId: String, slotCode: String, scene: String?) = callSafely {
        val body = JSONObject()
            .put("event_id", eventId)
            .put("slot_code", slotCode)
            .apply { if (!scene.isNullOrBlank()) put("scene", scene) }
        api.postJson("/app/ads/impression", body)
        Unit
    }
}
