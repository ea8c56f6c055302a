/*
 * Immutable snapshot of the withdraw screen, holding balances in fen, the loaded rules, the WeChat
 * binding, the chosen tier amount, messages and flags for loading, submitting, confirm dialogs and
 * unbinding.
 */
package app.withdraw

import app.model.WechatBinding
import app.model.WithdrawRules
import app.model.WithdrawTier

data class WithdrawState(
    val loading: Boolean = true,
    val redPacketBalanceFen: Int = 0,
    val redPacketFrozenFen: Int = 0,
    val rules: WithdrawRules? = null,
    val wechat: WechatBinding = WechatBinding.EMPTY,

    val selectedTierFen: Int? = null,

    val error: String? = null,
    val fieldError: String? = null,
    val submitting: Boolean = false,
    val message: String? = null,

    val confirmApply: Boolean = false,
    val confirmUnbind: Boolean = false,
    val unbinding: Boolean = false
) {
    /**
     * Empty until rules are loaded.
     */
    val tiers: List<WithdrawTier> get() = rules?.tiers ?: emptyList()
    /**
     * Returns the first tier whose amountFen equals selectedTierFen, or null when nothing is
     * selected or no tier matches.
     */
    val selectedTier: WithdrawTier? get() = tiers.find { it.amountFen == selectedTierFen }
}
