/*
 * Keeps the app's account session in step with the server. It covers guest sign-in, phone login
 * and binding, profile reads and edits, avatar upload, SMS codes and account deletion. Each public
 * suspend call runs inside callSafely and returns a Result. The auth calls sign a JSON body with
 * the device signer, post it, parse an AppSession and store it through saveSession. Profile calls
 * copy the returned fields into the session and entitlements. ensureSession holds a mutex so that
 * several requests failing on the same expired token lead to a single guest login.
 */
package app.api2

import app.api.ApiClient
import app.api.ApiException
import app.api.callSafely
import app.core.Result
import app.model.AppMe
import app.model.AppSession
import app.model.JsonHelper
import session.AdSession
import session.AppContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import config.AppInfo
import device.DeviceSigner
import java.util.Base64

class AccountRepository(
    private val api: ApiClient,
    private val session: AdSession,
    private val entitlements: AppContext,
    private val device: DeviceSigner,
) {
    /**
     * Only ensureSession takes this lock; the other methods write the session without it.
     */
    private val mutex = Mutex()

    // Signs in again as guest, unless another caller has already replaced the expired token.
    suspend fun ensureSession(expiredToken: String?) {
        mutex.withLock {
            // Example: callers A and B both fail with token "t1". A takes the lock and gets "t2"
            // while B waits. B then sees "t2" differ from "t1" and returns without logging in
            // again. A null expiredToken with a non-blank current token also returns early.
            if (!session.accessToken.isNullOrBlank() && session.accessToken != expiredToken) {
                return@withLock
            }
            // Session and entitlements are cleared before the login attempt, so if it fails they
            // stay empty and the error is thrown to the caller instead of being returned as a
            // Result.
            session.clear()
            entitlements.clear()
            when (val result = guestLogin()) {
                is Result.Ok -> Unit
                is Result.Err -> throw result.error
            }
        }
    }

    suspend fun guestLogin(): Result<AppSession> = callSafely {
        val body = JSONObject()
            .put("platform", "android")
            .put("channel", AppInfo.channelId)
            .apply {
                // agent_code is added to the body only when it is non-empty.
                AppInfo.agentCode.let { if (it.isNotEmpty()) put("agent_code", it) }
            }
        val signed = device.sign(body)
        // A response that is not a JSON object becomes null and is passed to AppSession.parse;
        // saveSession then throws if the parsed token or user id is blank.
        val json = api.post("/app/auth/guest", signed) as? JSONObject
        val result = AppSession.parse(json)
        saveSession(result)
        result
    }

    suspend fun loadProfile(): Result<AppMe> = callSafely {
        val json = api.getJson("/app/me")
        val me = AppMe.parse(json)
        // A blank id aborts before any session field is written.
        if (me.id.isBlank()) throw ApiException(-2, "账户响应异常，请重试")
        session.userId = me.id.ifBlank { null }
        session.isGuest = me.isGuest
        session.phone = me.phone
        session.nickname = me.nickname
        entitlements.update(me)
        me
    }

    suspend fun bindPhone(
        phone: String,
        smsCode: String? = null,
        password: String? = null,
        nickname: String? = null,
    ): Result<AppSession> =
        callSafely {
            val body = JSONObject()
                .put("phone", phone)
                .put("channel", AppInfo.channelId)
            // Null arguments are left out of the body rather than sent as JSON null.
            if (smsCode != null) body.put("sms_code", smsCode)
            if (password != null) body.put("password", password)
            if (nickname != null) body.put("nickname", nickname)
            val signed = device.sign(body)
            val json = api.post("/app/auth/bind-phone", signed) as? JSONObject
            val result = AppSession.parse(json)
            saveSession(result)
            result
        }

    suspend fun login(phone: String, password: String? = null, smsCode: String? = null): Result<AppSession> =
        callSafely {
            val body = JSONObject()
                .put("phone", phone)
                .put("channel", AppInfo.channelId)
            if (password != null) body.put("password", password)
            if (smsCode != null) body.put("sms_code", smsCode)
            val signed = device.sign(body)
            val json = api.post("/app/auth/login", signed) as? JSONObject
            val result = AppSession.parse(json)
            saveSession(result)
            result
        }

    suspend fun closeAccount(): Result<Unit> = callSafely {
        // The response is discarded, and no local session state is cleared here.
        api.delete("/app/me")
        Unit
    }

    private fun saveSession(value: AppSession) {
        if (value.accessToken.isBlank() || value.user.id.isBlank()) {
            throw ApiException(-2, "会话响应异常，请重试")
        }
        // Entitlements are dropped only when the user id changes; saveAccount then stores the
        // entitlements from the new session.
        if (session.userId != value.user.id) {
            entitlements.clear()
        }
        session.saveAccount(
            userId = value.user.id.ifBlank { null },
            accessToken = value.accessToken.ifBlank { null },
            isGuest = value.user.isGuest,
            phone = value.user.phone,
            nickname = value.user.nickname,
            entitlements = value.user.entitlements,
        )
    }

    suspend fun sendSmsCode(phone: String, scene: String): Result<Unit> = callSafely {
        // Unlike the auth posts, this body is not signed, and the response is ignored.
        val body = JSONObject().put("phone", phone).put("scene", scene)
        api.post("/app/auth/sms/send", body)
        Unit
    }

    suspend fun updateProfile(nickname: String, resetAvatar: Boolean): Result<AppMe> = callSafely {
        val body = JSONObject()
            .put("nickname", nickname)
            .put("reset_avatar", resetAvatar)
        val json = api.patch("/app/me", body) as? JSONObject
        val me = AppMe.parse(json)
        // A blank nickname from the server is stored as null; unlike loadProfile, the id is not
        // checked here.
        session.nickname = me.nickname.ifBlank { null }
        entitlements.update(me)
        me
    }

    suspend fun uploadAvatar(imageBytes: ByteArray): Result<String> = callSafely {
        val body = JSONObject()
            .put("data", Base64.getEncoder().encodeToString(imageBytes))
        // A hard cast is used here, so a non-object response throws inside callSafely instead of
        // yielding null.
        val json = api.postJson("/app/me/avatar", body) as JSONObject
        val url = JsonHelper.optNonBlankString(json, "avatar_url")
        if (url == null || url.isBlank()) throw ApiException(-2, "头像上传结果异常，请重试")
        url
    }
}
