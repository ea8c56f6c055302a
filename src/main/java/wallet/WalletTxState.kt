package wallet

import app.model.RedPacketRules
import app.model.WalletEntry

// -----------------------------------------------------------------------
// State
// -----------------------------------------------------------------------

data class WalletTxState(
    val loading: Boolean = true,
    val pocket: CurrencyType = CurrencyType.COIN,
    val items: List<WalletEntry> = emptyList(),
    val total: Int = 0,
    val filterIndex: Int = 0,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val loadingMore: Boolean = false,
    val rules: RedPacketRules? = null,
    val redPacketBalanceFen: Int? = null,
    val redPacketFrozenFen: Int? = null,
    val error: String? = null,
)
