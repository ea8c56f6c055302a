/*
 * Carries the invite code returned when applying for one, parsed from a possibly null JSON object;
 * a missing code becomes an empty string.
 */
package app.model

import org.json.JSONObject

/**
 * 申请邀请码响应。
 */
data class InviteApplyResult(
    val code: String
) {
    object InviteApplyResultParser {
        fun parse(json: JSONObject?): InviteApplyResult {
            return InviteApplyResult(code = JsonHelper.optStringLenient(json, "code").orEmpty())
        }
    }


    companion object {
        val PARSER = InviteApplyResultParser
    }
}
