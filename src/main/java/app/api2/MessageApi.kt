/*
 * Lists and fetches content messages through a shared ApiClient, each request and its parsing
 * wrapped in callSafely.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.model.ContentMessage
import app.model.ContentMessageDetail
import app.model.Page
import org.json.JSONObject

/**
 * 消息接口：
 *  - /app/messages?category_code=&page=      → Page<ContentMessage>
 *  - /app/messages/{message_id}              → ContentMessageDetail
 */
class MessageApi(private val api: ApiClient) {

    suspend fun listMessages(page: Int = 1, pageSize: Int = 20, categoryCode: String? = null) = callSafely {
        // A null categoryCode still goes into the query map as a null value, and getJson receives
        // it as is.
        val q = mapOf(
            "page" to page.toString(), "page_size" to pageSize.toString(), "category_code" to categoryCode,
        )
        Page.fromJson(api.getJson("/app/messages", q)) { ContentMessage.fromJson(it) }
    }

    suspend fun fetchMessage(messageId: String) = callSafely {
        ContentMessageDetail.fromJson(api.get("/app/messages/$messageId") as JSONObject)
    }
}
