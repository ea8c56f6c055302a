/*
 * Immutable snapshot of wallet data: transactions, withdrawals, summary, rule sets, binding and
 * invite details, plus loading, in-flight count and error.
 */
package wallet

import app.model.InviteMe
import app.model.RedPacketRules
import app.model.WalletTransaction
import app.model.WalletSummary
import app.model.WechatBinding
import app.model.WithdrawRules
import app.model.Withdrawal

/**
 * Defaults to loading true with empty lists and summary, so a fresh state reads as still loading.
 */
data class WalletState(
    val transactions: List<WalletTransaction> = emptyList(),
    val withdrawals: List<Withdrawal> = emptyList(),
    val loading: Boolean = true,
    val summary: WalletSummary = WalletSummary.EMPTY,
    val rules: WithdrawRules? = null,
    val redPacketRules: RedPacketRules? = null,
    val wechat: WechatBinding = WechatBinding.EMPTY,
    val invite: InviteMe? = null,
    val inviteEnabled: Boolean = true,
    val inFlightCount: Int = 0,
    val error: String? = null
)
