package share

import android.content.Context
import app.model.WechatClientConfig
import java.util.UUID

/**
 * 微信相关的本地存储：客户端下发的微信配置、进行中的授权请求、联调模式的本机授权码。
 *
 * The config is kept so that [ShareRepository] can answer WeChat's callback in a process started
 * only for it.
 */
class ShareStore(context: Context) {

    /**
     * Application context, so the store holds no reference to the screen that created it.
     */
    val appContext: Context = context.applicationContext

    private val prefs = appContext.getSharedPreferences("wechat", Context.MODE_PRIVATE)

    fun saveConfig(config: WechatClientConfig) {
        prefs.edit()
            .putString("app_id", config.appId)
            .putString("oauth_mode", config.oauthMode)
            .putString("oauth_scope", config.oauthScope)
            .putBoolean("oauth_enabled", config.oauthEnabled)
            .apply()
    }

    fun config(): WechatClientConfig {
        // Each field missing from prefs falls back to DEFAULT on its own.
        val default = WechatClientConfig.DEFAULT
        return WechatClientConfig(
            appId = prefs.getString("app_id", null) ?: default.appId,
            oauthMode = prefs.getString("oauth_mode", null) ?: default.oauthMode,
            oauthScope = prefs.getString("oauth_scope", null) ?: default.oauthScope,
            oauthEnabled = prefs.getBoolean("oauth_enabled", default.oauthEnabled),
        )
    }

    /** The state sent with the outstanding auth request, or null when none is pending. */
    var pendingState: String?
        get() = prefs.getString("pending_state", null)
        set(value) {
            // putString with null removes the key, so the getter reads null again.
            prefs.edit().putString("pending_state", value).apply()
        }

    /** 联调模式的授权码：每台设备固定，服务端据此派生同一个模拟微信身份。 */
    fun mockCode(): String {
        // Made once and kept, so every mock sign-in on this device sends the same code.
        prefs.getString("mock_code", null)?.let { return it }
        val code = "mock-" + UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString("mock_code", code).apply()
        return code
    }
}
