/*
 * Wraps the red-packet endpoints of a shared ApiClient, covering a paged transaction list, a
 * conversion request and the rules, each run inside callSafely.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.model.Page
import app.model.RedPacketConvertResult
import app.model.RedPacketRules
import app.model.RedPacketTransaction
import org.json.JSONObject

/**
 * 红包接口：
 *  - /app/redpackets/rules                       → RedPacketRules
 *  - /app/redpackets/convert                     → RedPacketConvertResult
 *  - /app/redpackets/transactions?reason=&page= → Page<RedPacketTransaction>
 */
class RedPacketApi(private val api: ApiClient) {

    suspend fun listTransactions(page: Int = 1, pageSize: Int = 20, reason: String? = null) = callSafely {
        // When reason is not given, it stays in the map as null, as in the message list.
        val q = mapOf("page" to page.toString(), "page_size" to pageSize.toString(), "reason" to reason)
        Page.fromJson(api.getJson("/app/redpackets/transactions", q)) { RedPacketTransaction.parse(it) }
    }

    suspend fun convertRedPacket() = callSafely {
        // Posts an empty JSON object as the body and passes the raw response to the parser without
        // a cast.
        RedPacketConvertResult.parse(api.postJson("/app/redpackets/convert", JSONObject()))
    }

    suspend fun fetchRedPacketRules() = callSafely {
        RedPacketRules.parse(api.get("/app/redpackets/rules") as JSONObject)
    }
}
