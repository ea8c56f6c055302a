/*
 * Builds a user record from a JSON object by reading each snake_case key through JsonHelper into a
 * camelCase field. Required text fields become empty strings through orEmpty, the nickname falls
 * back to 游客, is_guest defaults to true, and entitlements become a name-to-Boolean map.
 */
package app.model

import org.json.JSONObject

/**
 * 用户信息
 * 昵称缺省为 游客, is_guest 缺省为 true
 */
data class AppUser(
    val id: String,
    val phone: String?,
    val nickname: String,
    val avatarUrl: String?,
    val inviteCode: String?,
    val status: String,
    val isGuest: Boolean,
    val createdAt: String?,
    val entitlements: Map<String, Boolean>
) {
    companion object {
        /**
         * json may be null; it goes unchecked into every JsonHelper call, so the fields you get
         * for a null input depend on how JsonHelper handles null.
         */
        fun parse(json: JSONObject?): AppUser {
            return AppUser(
                id = JsonHelper.optStringLenient(json, "id").orEmpty(),
                phone = JsonHelper.optNonBlankString(json, "phone"),
                nickname = JsonHelper.optNonBlankString(json, "nickname") ?: "游客",
                avatarUrl = JsonHelper.optNonBlankString(json, "avatar_url"),
                inviteCode = JsonHelper.optNonBlankString(json, "invite_code"),
                status = JsonHelper.optStringLenient(json, "status").orEmpty(),
                isGuest = JsonHelper.getBoolean(json, "is_guest", true),
                createdAt = JsonHelper.optNonBlankString(json, "created_at"),
                entitlements = JsonHelper.toBooleanMap(JsonHelper.optJsonObject(json, "entitlements"))
            )
        }
    }
}
