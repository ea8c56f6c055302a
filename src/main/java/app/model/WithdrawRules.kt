/*
 * Holds withdrawal rules parsed from JSON: amount tiers, an on/off switch, a review threshold in
 * fen, expected handling hours and expedite settings. DEFAULT is a disabled rule set with no tiers
 * and every number at 0.
 */
package app.model

import org.json.JSONObject

/**
 * 提现规则
 */
data class WithdrawRules(
    val tiers: List<WithdrawTier>,
    val enabled: Boolean,
    /** 审核阈值（分） */
    val reviewThresholdFen: Int,
    /** 预计处理时间（小时） */
    val expectedHours: Int,
    val expediteEnabled: Boolean,
    val expediteDailyLimit: Int
) {
    companion object {
        /** 默认规则 */
        val DEFAULT = WithdrawRules(
            tiers = emptyList(),
            enabled = false,
            reviewThresholdFen = 0,
            expectedHours = 0,
            expediteEnabled = false,
            expediteDailyLimit = 0
        )

        /**
         * The tier list is read from the amount_tiers key, not from tiers, and each entry goes
         * through WithdrawTier.fromJson. Every switch falls back to false and every number to 0,
         * matching the scalar values in DEFAULT.
         */
        fun parse(json: JSONObject?): WithdrawRules {
            return WithdrawRules(
                tiers = JsonHelper.getObjectList(json, "amount_tiers")
                    .map { WithdrawTier.fromJson(it) },
                enabled = JsonHelper.getBoolean(json, "enabled", false),
                reviewThresholdFen = JsonHelper.getInt(json, "review_threshold", 0),
                expectedHours = JsonHelper.getInt(json, "expected_hours", 0),
                expediteEnabled = JsonHelper.getBoolean(json, "expedite_enabled", false),
                expediteDailyLimit = JsonHelper.getInt(json, "expedite_daily_limit", 0)
            )
        }
    }
}
