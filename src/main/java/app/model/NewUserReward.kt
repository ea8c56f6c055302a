/*
 * Reads an optional new-user reward from JSON and returns null when there is nothing to grant.
 */
package app.model

import org.json.JSONObject

data class NewUserReward(
    val amount: Int,
    val expiresAt: String?
) {
    companion object {
        fun fromJson(obj: JSONObject?): NewUserReward? {
            if (obj == null) return null
            val amount = JsonHelper.getInt(obj, "amount", 0)
            // A zero or negative amount, including the 0 fallback passed to getInt, yields null
            // rather than an empty reward.
            if (amount <= 0) return null
            return NewUserReward(
                amount = amount,
                expiresAt = JsonHelper.optNonBlankString(obj, "expires_at")
            )
        }
    }
}
