/*
 * Wraps the withdrawal endpoints of ApiClient, each call run inside callSafely so it yields a
 * Result. Creation posts an amount in fen with the caller's Idempotency-Key. Cancel and expedite
 * post empty bodies to per-id paths and return Unit. Listing and rules parse GET responses into
 * Page and WithdrawRules.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.Page
import app.model.WithdrawRules
import app.model.Withdrawal
import org.json.JSONObject

class WithdrawalApi(private val api: ApiClient) {

    /** POST /app/withdrawals with the caller's Idempotency-Key header. */
    suspend fun createWithdrawal(amountFen: Int, idempotencyKey: String): Result<Withdrawal> = callSafely {
        // The amount is sent as an integer count of fen.
        val json = JSONObject().put("amount_fen", amountFen)
        val raw = api.postJson(
            "/app/withdrawals",
            json,
            headers = mapOf("Idempotency-Key" to idempotencyKey),
        )
        // A non-object response is parsed from an empty JSONObject instead of failing the cast.
        Withdrawal.fromJson(raw as? JSONObject ?: JSONObject())
    }

    /**
     * The id is placed into the path exactly as given.
     */
    suspend fun cancelWithdrawal(id: String) = callSafely {
        api.postEmpty("/app/withdrawals/$id/cancel")
        Unit
    }

    suspend fun expediteWithdrawal(id: String) = callSafely {
        api.postEmpty("/app/withdrawals/$id/expedite")
        Unit
    }

    /**
     * Page and page size go out as string query parameters, so the defaults send page=1 and
     * page_size=20.
     */
    suspend fun listWithdrawals(page: Int = 1, pageSize: Int = 20): Result<Page<Withdrawal>> = callSafely {
        val json = api.getJson(
            "/app/withdrawals",
            mapOf("page" to page.toString(), "page_size" to pageSize.toString()),
        ) as JSONObject
        // Page.fromJson is given the mapper that turns each item into a Withdrawal.
        Page.fromJson(json) { Withdrawal.fromJson(it) }
    }

    suspend fun fetchWithdrawalRules(): Result<WithdrawRules> = callSafely {
        WithdrawRules.parse(api.getJson("/app/withdrawals/rules") as JSONObject)
    }
}
