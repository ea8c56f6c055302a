/*
 * Adds a bearer token from the session to outgoing OkHttp requests when one exists, and wraps JSON
 * strings as UTF-8 request bodies.
 */
package app.api

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import session.AdSession

/** 已登录时为每个请求加上 `Authorization: Bearer <token>`。 */
class SignInterceptor(private val session: AdSession) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = session.accessToken
        // A null or blank token passes the request through unchanged rather than sending an empty
        // Bearer header.
        val request = if (token.isNullOrBlank()) chain.request()
        else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
        return chain.proceed(request)
    }
}

/** JSON 文本作为 application/json 请求体。 */
fun String.toJsonBody(): RequestBody = toRequestBody("application/json; charset=utf-8".toMediaType())
