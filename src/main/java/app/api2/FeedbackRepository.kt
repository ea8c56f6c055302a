/*
 * Wraps the feedback endpoints of ApiClient: categories, ticket creation and lookup, paged
 * listing, replies and screenshot upload. Each method makes one request inside callSafely and
 * parses the JSON into a model. uploadImage returns a URL as a String, the same element type as
 * the images lists that createFeedback and replyFeedback send.
 */
package app.api2

import app.api.ApiClient
import app.api.ApiException
import app.api.callSafely
import app.core.Result
import app.model.FeedbackCategory
import app.model.FeedbackTicket
import app.model.FeedbackTicketDetail
import app.model.JsonHelper
import app.model.Page

class FeedbackRepository(private val api: ApiClient) {
    suspend fun fetchFeedbackCategories(): Result<List<FeedbackCategory>> = callSafely {
        val json = api.getJson("/app/feedback/categories")
        // A null response, or one without an items array, gives an empty array, so the result is
        // an empty list rather than a failure.
        val array = json?.optJSONArray("items") ?: org.json.JSONArray()
        buildList {
            for (i in 0 until array.length()) {
                (array.opt(i) as? org.json.JSONObject)?.let(FeedbackCategory::parse)?.let(::add)
            }
        }
    }

    suspend fun createFeedback(categoryCode: String, content: String, images: List<String>): Result<FeedbackTicketDetail> = callSafely {
        val body = org.json.JSONObject()
            .put("category_code", categoryCode)
            .put("content", content)
            .put("images", org.json.JSONArray(images))
        FeedbackTicketDetail.parse(api.postJson("/app/feedback", body))
    }

    suspend fun fetchFeedback(ticketId: String): Result<FeedbackTicketDetail> = callSafely {
        FeedbackTicketDetail.parse(api.getJson("/app/feedback/$ticketId"))
    }

    suspend fun listFeedback(status: String? = null, page: Int = 1, pageSize: Int = 20): Result<Page<FeedbackTicket>> = callSafely {
        val json = api.getJson(
            "/app/feedback",
            mapOf("status" to status, "page" to page.toString(), "page_size" to pageSize.toString())
        )
        Page.fromJson(json) { FeedbackTicket.parse(it) }
    }

    suspend fun replyFeedback(ticketId: String, body: String, images: List<String>): Result<FeedbackTicketDetail> = callSafely {
        val payload = org.json.JSONObject()
            .put("body", body)
            .put("images", org.json.JSONArray(images))
        FeedbackTicketDetail.parse(api.postJson("/app/feedback/$ticketId/messages", payload))
    }

    suspend fun uploadImage(bytes: ByteArray): Result<String> = callSafely {
        // Uses standard Base64 with padding, so for example 3 bytes become 4 characters and 4
        // bytes become 8.
        val b64 = java.util.Base64.getEncoder().encodeToString(bytes)
        val json = api.postJson("/app/feedback/images", org.json.JSONObject().put("data", b64))
        val url = JsonHelper.optString(json, "url")
        // A missing or blank url throws ApiException with code -2 instead of returning an empty
        // string.
        if (url.isNullOrBlank()) throw ApiException(-2, "截图上传结果异常，请重试")
        url
    }
}
