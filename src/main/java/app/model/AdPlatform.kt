/*
 * Holds one ad platform's configuration and builds it from a JSON object through the nested parser
 * that PARSER exposes. A missing code or name becomes an empty string, while appId and extra stay
 * null.
 */
package app.model

import org.json.JSONObject

/**
 * 广告平台配置。
 */
data class AdPlatform(
    val code: String,
    val name: String,
    val appId: String?,
    val extra: JSONObject?
) {
    object AdPlatformParser {
        fun parse(json: JSONObject): AdPlatform {
            return AdPlatform(
                code = JsonHelper.optStringLenient(json, "code").orEmpty(),
                name = JsonHelper.optStringLenient(json, "name").orEmpty(),
                appId = JsonHelper.optNonBlankString(json, "app_id"),
                extra = JsonHelper.optJsonObject(json, "extra")
            )
        }
    }


    companion object {
        val PARSER = AdPlatformParser
    }
}
