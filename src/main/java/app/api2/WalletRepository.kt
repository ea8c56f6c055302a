/*
 * Fetches the wallet balance and a paged, optionally filtered transaction list from the API,
 * wrapping each request and parse in callSafely so callers get a Result.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.Page
import app.model.WalletSummary
import app.model.WalletTransaction

class WalletRepository(private val api: ApiClient) {
    suspend fun balance(): Result<WalletSummary> = callSafely { WalletSummary.parse(api.getJson("/app/wallet")) }

    suspend fun transactions(
        page: Int = 1,
        pageSize: Int = 20,
        type: String? = null,
        reason: String? = null
    ): Result<Page<WalletTransaction>> =
        callSafely {
            // Unset type and reason stay null in the query map, and each item in the page is
            // turned into a WalletTransaction by the lambda.
            Page.fromJson(
                api.getJson(
                    "/app/wallet/transactions",
                    mapOf("page" to page.toString(), "page_size" to pageSize.toString(), "type" to type, "reason" to reason)
                )
            ) { WalletTransaction.parse(it) }
        }
}
