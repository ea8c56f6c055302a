/*
 * Sends JSON requests to the backend over OkHttp and returns the unwrapped data field of each
 * response. Every public verb goes through request, which calls executeRequest on the IO
 * dispatcher. executeRequest builds the URL from AppInfo.baseUrl plus the path and non-blank query
 * params, sends the call, and parses the body with ApiResponse. Transport failures and unreadable
 * bodies become ApiException code -1, HTTP 5xx becomes -2, and nonzero business codes come from
 * unwrap. A retryable error outside /app/auth/ invokes the handler from setErrorHandler with the
 * token read before the attempt, then repeats the request once.
 */
package app.api

import session.AdSession
import config.AppInfo
import app.model.JsonHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/** 后端统一访问入口 */
class ApiClient(
    private val session: AdSession,
    client: OkHttpClient? = null,
) {
    /**
     * A client passed in is used as is, so it gets neither the signing interceptor nor the
     * timeouts configured here.
     */
    private val client: OkHttpClient = client ?: OkHttpClient.Builder()
        .addInterceptor(SignInterceptor(session))
        .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
        .writeTimeout(20, java.util.concurrent.TimeUnit.SECONDS)
        .build()

    /** 注入回调：可重试错误时以原 token 调用，完成后重试请求 */
    private var errorHandler: (suspend (String?) -> Unit)? = null
    fun setErrorHandler(handler: suspend (String?) -> Unit) { errorHandler = handler }

    suspend fun get(path: String, params: Map<String, String?> = emptyMap()): Any? = request("GET", path, params, null, emptyMap())
    suspend fun getJson(path: String, params: Map<String, String?> = emptyMap()): JSONObject? = get(path, params) as? JSONObject
    suspend fun getArray(path: String, params: Map<String, String?> = emptyMap()): List<JSONObject> = JsonHelper.toObjectList(get(path, params) as? JSONArray)

    suspend fun post(path: String, body: JSONObject? = null, headers: Map<String, String> = emptyMap()): Any? =
        request("POST", path, emptyMap(), body, headers)

    /**
     * Sends an empty JSON object as the body, which is also what post sends when its body is null.
     */
    suspend fun postEmpty(path: String, headers: Map<String, String> = emptyMap()): Any? = request("POST", path, emptyMap(), JSONObject(), headers)

    suspend fun postJson(path: String, body: JSONObject?, headers: Map<String, String> = emptyMap()): JSONObject? {
        return post(path, body, headers) as? JSONObject
    }

    suspend fun patch(path: String, body: JSONObject?): Any? =
        request("PATCH", path, emptyMap(), body, emptyMap())

    suspend fun delete(path: String): Any? = request("DELETE", path, emptyMap(), null, emptyMap())

    /** 统一请求：可重试错误时走回调后重试一次（/app/auth/ 路径除外） */
    private suspend fun request(method: String, path: String, params: Map<String, String?>, body: JSONObject?, headers: Map<String, String>): Any? {
        // Read before the first attempt so the handler receives the token that was in use when the
        // error occurred.
        val token = session.accessToken
        try {
            return executeRequest(method, path, params, body, headers)
        } catch (e: ApiException) {
            if (!e.isRetryable || path.startsWith("/app/auth/")) throw e
            // With no handler registered, the original error is rethrown; an exception thrown by
            // the handler itself propagates and skips the retry.
            errorHandler?.invoke(token) ?: throw e
        }
        // This is the second and final attempt, so an error here is thrown without another retry.
        return executeRequest(method, path, params, body, headers)
    }

    private suspend fun executeRequest(method: String, path: String, params: Map<String, String?>, body: JSONObject?, headers: Map<String, String>): Any? = withContext(Dispatchers.IO) {
        val url = buildUrl(path, params)
        val builder = Request.Builder().url(url)
        for ((k, v) in headers) builder.header(k, v)
        when (method) {
            "GET" -> builder.get()
            "PATCH" -> builder.patch((body ?: JSONObject()).toString().toJsonBody())
            "DELETE" -> builder.delete()
            else -> builder.post((body ?: JSONObject()).toString().toJsonBody())
        }
        val response = try {
            client.newCall(builder.build()).execute()
        } catch (e: Exception) {
            throw ApiException(-1, e.message ?: "网络请求失败")
        }
        response.use { resp ->
            val bodyText = try { resp.body?.string() ?: "" } catch (e: Exception) { throw ApiException(-1, e.message ?: "网络请求失败") }
            // Checked after the body is read, so any 5xx response is reported as -2 whatever it
            // contains, while 4xx bodies still go through parse.
            if (resp.code >= 500) throw ApiException(-2, "服务暂时不可用", httpStatus = resp.code)
            return@withContext ApiResponse.parse(bodyText, resp.code).unwrap()
        }
    }

    private fun buildUrl(path: String, params: Map<String, String?>): String {
        val url = AppInfo.baseUrl() + path
        val parsed = url.toHttpUrlOrNull() ?: throw ApiException(-1, "接口地址非法")
        val builder = parsed.newBuilder()
        // Null and blank values are dropped, so callers can pass optional filters as null or "".
        for ((k, v) in params) if (!v.isNullOrBlank()) builder.addQueryParameter(k, v)
        return builder.build().toString()
    }
}
