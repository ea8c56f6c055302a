/*
 * Holds WeChat login settings parsed from JSON and falls back to a shared DEFAULT when no object
 * is given. parse replaces a blank mode or scope with the same values DEFAULT uses, and isMock is
 * derived from the resulting mode.
 */
package app.model

import org.json.JSONObject

/**
 * 微信客户端配置
 *
 * oauth_mode 缺省或空白时为 mock, oauth_scope 缺省或空白时为 snsapi_userinfo
 */
data class WechatClientConfig(
    val appId: String,
    val oauthMode: String,
    val oauthScope: String,
    val oauthEnabled: Boolean
) {
    /** oauth_mode 为 mock 时为模拟模式 */
    val isMock: Boolean get() = oauthMode == "mock"

    companion object {
        /** 未下发配置时的默认值 */
        val DEFAULT = WechatClientConfig(
            appId = "",
            oauthMode = "mock",
            oauthScope = "snsapi_userinfo",
            oauthEnabled = false
        )

        /**
         * A null json returns the DEFAULT instance itself. An empty object still matches DEFAULT's
         * values, because appId becomes empty and oauthEnabled defaults to false.
         */
        fun parse(json: JSONObject?): WechatClientConfig {
            if (json == null) return DEFAULT
            // isMock compares the mode exactly, so "MOCK" is kept as given and does not count as
            // mock mode.
            val rawMode = JsonHelper.optStringLenient(json, "oauth_mode").orEmpty()
            return WechatClientConfig(
                appId = JsonHelper.optStringLenient(json, "app_id").orEmpty(),
                oauthMode = rawMode.ifBlank { "mock" },
                oauthScope = JsonHelper.optStringLenient(json, "oauth_scope").orEmpty()
                    .ifBlank { "snsapi_userinfo" },
                oauthEnabled = JsonHelper.getBoolean(json, "oauth_enabled", false)
            )
        }
    }
}
