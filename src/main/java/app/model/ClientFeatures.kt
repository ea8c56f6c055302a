/*
 * Holds one on/off flag per client feature and builds it from a JSON object. NONE and ALL are
 * fixed instances with every flag false or every flag true, and fromJson reads each flag by its
 * snake_case key, handing JsonHelper false as the default for all seven.
 */
package app.model

import org.json.JSONObject

data class ClientFeatures(
    val inviteEnabled: Boolean,
    val withdrawEnabled: Boolean,
    val contentReadRewardEnabled: Boolean,
    val versionGateEnabled: Boolean,
    val shopEnabled: Boolean,
    val teamEnabled: Boolean,
    val feedbackEnabled: Boolean
) {
    companion object {
        val NONE = ClientFeatures(
            inviteEnabled = false,
            withdrawEnabled = false,
            contentReadRewardEnabled = false,
            versionGateEnabled = false,
            shopEnabled = false,
            teamEnabled = false,
            feedbackEnabled = false
        )
        val ALL = ClientFeatures(
            inviteEnabled = true,
            withdrawEnabled = true,
            contentReadRewardEnabled = true,
            versionGateEnabled = true,
            shopEnabled = true,
            teamEnabled = true,
            feedbackEnabled = true
        )

        /**
         * Accepts a nullable object, and because false is the default given for each key, a key
         * the payload omits is meant to leave that feature off, as in NONE.
         */
        fun fromJson(json: JSONObject?): ClientFeatures = ClientFeatures(
            inviteEnabled = JsonHelper.getBoolean(json, "invite_enabled", false),
            withdrawEnabled = JsonHelper.getBoolean(json, "withdraw_enabled", false),
            contentReadRewardEnabled = JsonHelper.getBoolean(json, "content_read_reward_enabled", false),
            versionGateEnabled = JsonHelper.getBoolean(json, "version_gate_enabled", false),
            shopEnabled = JsonHelper.getBoolean(json, "shop_enabled", false),
            teamEnabled = JsonHelper.getBoolean(json, "team_enabled", false),
            feedbackEnabled = JsonHelper.getBoolean(json, "feedback_enabled", false)
        )
    }
}
