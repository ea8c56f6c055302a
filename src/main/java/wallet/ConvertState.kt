/*
 * Holds the conversion screen's UI state, whose defaults describe the initial load with an empty
 * wallet and no rules.
 */
package wallet

import app.model.RedPacketRules
import app.model.WalletSummary

data class ConvertState(
    val loading: Boolean = true,
    val wallet: WalletSummary = WalletSummary.empty(),
    val rules: RedPacketRules? = null,
    val submitting: Boolean = false,
    val error: String? = null,
    val message: String? = null
)
