/*
 * Wraps a suspend call in a Result: ApiException becomes Err, cancellation is rethrown, and any
 * other exception is logged and converted to ApiException code -3.
 */
package app.api

import android.util.Log
import app.core.Result
import java.util.concurrent.CancellationException

suspend fun <T> callSafely(block: suspend () -> T): Result<T> {
    return try {
        Result.Ok(block())
    } catch (error: ApiException) {
        Result.Err(error)
    } catch (error: CancellationException) {
        // Caught before the generic Exception branch so that cancellation is never turned into an
        // Err.
        throw error
    } catch (error: Exception) {
        Log.e(
            "api",
            "接口调用抛出未预期异常，按加载失败处理",
            error,
        )
        Result.Err(
            ApiException(-3, error.message.orEmpty()),
        )
    }
}
