/*
 * Wraps the team endpoints. Each method builds a query map or JSON body, calls ApiClient inside
 * callSafely and parses the response into a model. Reads use GET and changes use POST. For
 * single-object results, a null response becomes an empty JSONObject before parsing, while the
 * Page and TeamFundActionResult parsers receive the raw value as is. dissolveTeam and extractFunds
 * add an Idempotency-Key header built by generateTeamName.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.Page
import app.model.TeamFundActionResult
import app.model.TeamFundRow
import app.model.TeamMe
import app.model.TeamMemberRow
import app.model.TeamPeek
import org.json.JSONObject
import java.util.UUID

/**
 * =========================
 * Team (员工)
 * =========================
 *
 * 说明：
 * - 创建团队：POST /app/team/create
 * - 解散团队：POST /app/team/dissolve
 * - 抽取现金：POST /app/team/extract
 *
 * 幂等：仅破坏性/资金动作(dissolve/extract) 必须携带 Idempotency-Key。
 */
class TeamApi(private val api: ApiClient) {

    suspend fun peekTeam(teamNo: String): Result<TeamPeek> {
        return callSafely {
            val q = mapOf("team_no" to teamNo)
            val raw = api.getJson("/app/team/peek", q)
            // A null response is replaced by an empty JSONObject, so TeamPeek.parse always gets an
            // object. joinTeam, leaveTeam, getMyTeam and createTeam use the same fallback.
            TeamPeek.parse(raw ?: JSONObject())
        }
    }

    suspend fun joinTeam(teamNo: String): Result<TeamMe> {
        return callSafely {
            val body = JSONObject().put("team_no", teamNo)
            val raw = api.postJson("/app/team/join", body)
            TeamMe.fromJson(raw ?: JSONObject())
        }
    }

    suspend fun leaveTeam(): Result<TeamMe> {
        return callSafely {
            val raw = api.postJson("/app/team/leave", JSONObject())
            app.model.TeamMe.fromJson(raw ?: JSONObject())
        }
    }

    suspend fun getMyTeam(): Result<TeamMe> {
        return callSafely {
            val raw = api.getJson("/app/team/me")
            TeamMe.fromJson(raw ?: JSONObject())
        }
    }

    suspend fun listMembers(page: Int, pageSize: Int): Result<Page<TeamMemberRow>> {
        return callSafely {
            // Page and page size are sent as decimal strings with no range check here, so zero or
            // negative values reach the server unchanged. listFunds does the same.
            val q = mapOf(
                "page" to page.toString(),
                "page_size" to pageSize.toString(),
            )
            val raw = api.getJson("/app/team/members", q)
            Page.fromJson(raw) { obj -> TeamMemberRow.fromJson(obj) }
        }
    }

    suspend fun createTeam(name: String): Result<TeamMe> {
        return callSafely {
            val body = JSONObject().put("name", name)
            val raw = api.postJson("/app/team/create", body)
            TeamMe.fromJson(raw ?: JSONObject())
        }
    }

    suspend fun dissolveTeam(teamNo: String): Result<TeamFundActionResult> {
        return callSafely {
            val body = JSONObject().put("team_no", teamNo)
            // A new key is generated on every call, so two separate calls to dissolveTeam never
            // send the same key.
            val idem = mapOf("Idempotency-Key" to generateTeamName())
            val raw = api.postJson("/app/team/dissolve", body, idem)
            TeamFundActionResult.fromJson(raw)
        }
    }

    suspend fun extractFunds(amount: Int): Result<TeamFundActionResult> {
        return callSafely {
            // The amount goes into the body as a JSON integer with no check for zero or negative
            // values.
            val body = JSONObject().put("amount", amount)
            val idem = mapOf("Idempotency-Key" to generateTeamName())
            val raw = api.postJson("/app/team/extract", body, idem)
            TeamFundActionResult.fromJson(raw)
        }
    }

    suspend fun listFunds(page: Int, pageSize: Int): Result<Page<TeamFundRow>> {
        return callSafely {
            val q = mapOf(
                "page" to page.toString(),
                "page_size" to pageSize.toString(),
            )
            val raw = api.getJson("/app/team/funds", q)
            app.model.Page.fromJson(raw) { obj -> TeamFundRow.fromJson(obj) }
        }
    }

    /**
     * 生成幂等键（Idempotency-Key）："team-" 前缀加去掉连字符的随机 UUID。
     */
    fun generateTeamName(): String {
        // A random UUID string has 36 characters including four hyphens. The suffix is therefore
        // 32 hex characters, and the returned key is 37 characters long.
        val suffix = UUID.randomUUID().toString().replace("-", "")
        return "team-$suffix"
    }
}
