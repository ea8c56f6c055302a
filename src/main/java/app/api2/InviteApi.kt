/*
 * Wraps the invite-center endpoints of a shared ApiClient, one suspend method per endpoint, each
 * running its request and parsing inside callSafely. Reads use get or getJson, writes use postJson
 * or post, and each response goes to the matching model parser.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.model.InviteApplyResult
import app.model.InviteBindResult
import app.model.InviteMe
import app.model.InviteeDetail
import app.model.Page
import org.json.JSONObject

/**
 * 邀请中心接口：
 *  - /app/invite/me        → InviteMe
 *  - /app/invite/invitees  → Page<InviteeDetail>
 *  - /app/invite/bind      → InviteBindResult
 *  - /app/invite/apply     → InviteApplyResult
 */
class InviteApi(private val api: ApiClient) {

    suspend fun fetchMyInvite() = callSafely {
        // The hard cast throws if the response is not a JSONObject.
        InviteMe.parse(api.get("/app/invite/me") as JSONObject)
    }

    suspend fun listInvitees(page: Int = 1, pageSize: Int = 20) = callSafely {
        val q = mapOf("page" to page.toString(), "page_size" to pageSize.toString())
        // Invitee entries are parsed with their stage lists.
        Page.fromJson(api.getJson("/app/invite/invitees", q)) { InviteeDetail.fromJson(it, includeStages = true) }
    }

    suspend fun bindInviteCode(inviteCode: String) = callSafely {
        val body = JSONObject().put("code", inviteCode)
        // With as?, a response that is not a JSONObject reaches the parser as null instead of
        // throwing.
        InviteBindResult.PARSER.parse(api.postJson("/app/invite/bind", body) as? JSONObject)
    }

    /**
     * 申请我的邀请码，返回 [InviteApplyResult]。
     */
    suspend fun applyInvite() = callSafely {
        InviteApplyResult.PARSER.parse(api.post("/app/invite/apply") as? JSONObject)
    }
}
