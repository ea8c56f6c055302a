/*
 * Builds the client's global configuration from JSON. Each nested section (agreements, features,
 * wechat, platform, ui) is handed to its own type's parser. getUnagreedAgreements compares
 * agreement versions with what the user has accepted. parseJson takes raw text, and parse takes an
 * already parsed object that may be null.
 */
package app.model

import org.json.JSONObject

/**
 * 客户端全局配置
 */
data class ClientConfig(
    val serverTime: String?,
    val agreements: List<AgreementBrief>,
    val features: ClientFeatures,
    val wechat: WechatClientConfig,
    val platform: PlatformInfo,
    val ui: AppUiConfig = AppUiConfig.defaultConfig
) {
    /** 获取未同意的协议列表 */
    fun getUnagreedAgreements(agreed: Map<String, String>): List<AgreementBrief> {
        // An agreement counts as unagreed when its code is missing from the map or the stored
        // version differs, so a new version brings it back. For example, stored {"privacy":"1"}
        // against version "2" returns privacy.
        return agreements.filter { agreed[it.code] != it.version }
    }

    companion object {
        fun parse(json: JSONObject?): ClientConfig {
            return ClientConfig(
                serverTime = JsonHelper.optNonBlankString(json, "server_time"),
                agreements = JsonHelper.getObjectList(json, "agreements")
                    .map { AgreementBrief.fromJson(it) },
                features = ClientFeatures.fromJson(JsonHelper.optJsonObject(json, "features")),
                wechat = WechatClientConfig.parse(JsonHelper.optJsonObject(json, "wechat")),
                platform = PlatformInfo.fromJson(JsonHelper.optJsonObject(json, "platform")),
                ui = AppUiConfig.parse(JsonHelper.optJsonObject(json, "ui"))
            )
        }

        fun parseJson(json: String?): ClientConfig? {
            // Text that the helper cannot turn into an object returns null here instead of a
            // config made from fallbacks.
            val jsonObject = JsonHelper.parseJsonObject(json) ?: return null
            return parse(jsonObject)
        }
    }
}
