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
        /**
         * NONE turns everything off and ALL turns everything on, giving fixed fallbacks that do
         * not depend on any server response.
         */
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
         * Any flag that is missing or unreadable comes out false, so a partial payload turns
         * features off rather than on.
         */
        fun fromJson(json: JSONObject): ClientFeatures = ClientFeatures(
            inviteEnabled = JsonFields.optBooleanOrDefault(json, "invite_enabled", false),
            withdrawEnabled = JsonFields.optBooleanOrDefault(json, "withdraw_enabled", false),
            contentReadRewardEnabled = JsonFields.optBooleanOrDefault(json, "content_read_reward_enabled", false),
            versionGateEnabled = JsonFields.optBooleanOrDefault(json, "version_gate_enabled", false),
            shopEnabled = JsonFields.optBooleanOrDefault(json, "shop_enabled", false),
            teamEnabled = JsonFields.optBooleanOrDefault(json, "team_enabled", false),
            feedbackEnabled = JsonFields.optBooleanOrDefault(json, "feedback_enabled", false)
        )
    }
}
