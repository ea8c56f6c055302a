/*
 * Holds the signed-in account's profile read from a JSON object and derives display values from
 * it: a status label, a masked phone number and whether the account is younger than a given number
 * of days. parse reads every field through JsonHelper and hands each nested object to that type's
 * own fromJson or parse call, even when the object is absent.
 */
package app.model

import dates.DateFormats
import org.json.JSONObject

data class AppMe(
    val id: String,
    val phone: String?,
    val nickname: String,
    val avatarUrl: String?,
    val status: String,
    val isGuest: Boolean,
    val realName: MeRealName,
    val inviteCode: String?,
    val inviteAppliedAt: String?,
    val createdAt: String?,
    val level: MeLevel?,
    val entitlements: Map<String, Boolean>,
    val newUserReward: NewUserReward?,
    val readToday: ReadToday?,
) {
    // 未绑定手机显示「未绑定」，已实名显示实名姓名（缺省「已实名」），否则显示「未实名」
    fun getDisplayName(): String = when {
        // A missing or blank phone is checked first, so an account without a phone shows 未绑定 even
        // when realName.verified is true.
        phone.isNullOrBlank() -> "未绑定"
        realName.verified -> realName.nameMasked ?: "已实名"
        else -> "未实名"
    }

    /**
     * Only an 11-character value is masked, so "13812345678" gives "138****5678"; any other
     * length, or null, gives null.
     */
    fun getMaskedPhone(): String? = phone?.takeIf { it.length == 11 }?.let {
        "${it.take(3)}****${it.takeLast(4)}"
    }

    fun isCreatedWithin(days: Int, nowMillis: Long = System.currentTimeMillis()): Boolean {
        // A window of zero or fewer days never counts as within.
        if (days <= 0) return false
        // A null result from daysBetween makes the answer false.
        val elapsed = DateFormats.daysBetween(createdAt, nowMillis) ?: return false
        // The comparison is strict, so with days = 7 an elapsed 6 is within but 7 is not.
        return elapsed < days
    }

    companion object {
        fun parse(json: JSONObject?) = with(JsonHelper) {
            // Arguments are positional, so their order must match the constructor's order;
            // nickname falls back to 游客, and is_guest is read with true as its third argument.
            AppMe(
                json.optStringLenient("id") ?: "",
                json.optNonBlankString("phone"),
                json.optNonBlankString("nickname") ?: "游客",
                json.optNonBlankString("avatar_url"),
                json.optStringLenient("status") ?: "",
                getBoolean(json, "is_guest", true),
                MeRealName.fromJson(json.optJsonObject("real_name")),
                json.optNonBlankString("invite_code"),
                json.optNonBlankString("invite_applied_at"),
                json.optNonBlankString("created_at"),
                MeLevel.parse(json.optJsonObject("level")),
                json.optJsonObject("entitlements").toBooleanMap(),
                NewUserReward.fromJson(json.optJsonObject("new_user_reward")),
                ReadToday.fromJson(json.optJsonObject("read_today")),
            )
        }
    }
}
