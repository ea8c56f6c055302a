/*
 * Wraps the sign-in endpoints. Each method sends one request through the shared ApiClient inside
 * callSafely and parses the JSON reply into a model, so callers get a Result instead of raw JSON.
 * The class holds no state, and its methods can be called in any order.
 */
package app.api2

import app.api.ApiClient
import app.api.callSafely
import app.core.Result
import app.model.SignInCalendar
import app.model.SignInResult
import app.model.SignInStatus
import org.json.JSONObject

/** 签到接口，对应后端 `/app/sign-in` 一组接口 */
class SignInService(private val api: ApiClient) {
    /** 查询签到状态 */
    suspend fun querySignIn(): Result<SignInStatus> = callSafely {
        SignInStatus.fromJson(api.getJson("/app/sign-in"))
    }

    /** 签到，请求体为空对象 */
    suspend fun signIn(): Result<SignInResult> = callSafely {
        SignInResult.fromJson(api.postJson("/app/sign-in", JSONObject()))
    }

    /** 查询签到日历，可按年份和月份筛选 */
    suspend fun fetchCalendar(year: Int? = null, month: Int? = null): Result<SignInCalendar> = callSafely {
        // Either value may be null; how null query entries are sent or dropped is up to getJson.
        val query = mapOf("year" to year?.toString(), "month" to month?.toString())
        SignInCalendar.parse(api.getJson("/app/sign-in/calendar", query))
    }

    /** 补签指定日期 */
    suspend fun makeUpSignIn(date: String): Result<SignInResult> = callSafely {
        val body = JSONObject()
            .put("sign_date", date)
        SignInResult.fromJson(api.postJson("/app/sign-in/makeup", body))
    }
}
