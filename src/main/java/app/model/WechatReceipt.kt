/*
 * Describes whether the account is bound to WeChat, parsed from JSON, with EMPTY as a ready-made
 * unbound value.
 */
package app.model

import org.json.JSONObject

/**
 * 微信绑定信息
 */
data class WechatReceipt(
    val bound: Boolean,
    val wxNickname: String?,
    val createdAt: String?,
    val updatedAt: String?
) {
    companion object {
        /** 未绑定时的空值 */
        val EMPTY = WechatReceipt(
            bound = false,
            wxNickname = null,
            createdAt = null,
            updatedAt = null
        )

        /**
         * Unlike WechatClientConfig.parse, this does not map a null json to EMPTY. The null goes
         * to JsonHelper, and bound defaults to false.
         */
        fun parse(json: JSONObject?): WechatReceipt {
            return WechatReceipt(
                bound = JsonHelper.getBoolean(json, "bound", false),
                wxNickname = JsonHelper.optNonBlankString(json, "wx_nickname"),
                createdAt = JsonHelper.optNonBlankString(json, "created_at"),
                updatedAt = JsonHelper.optNonBlankString(json, "updated_at")
            )
        }
    }
}
