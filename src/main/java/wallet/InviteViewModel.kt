/*
 * Refreshes the wallet screen in one pass by starting seven remote calls at once in viewModelScope
 * and waiting for all of them. It then writes a single new WalletState, so the UI sees one update
 * instead of seven partial ones.
 */
package wallet

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.FeatureType
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * 钱包页 ViewModel:并行拉取 7 个远端数据(余额/明细/提现规则/红包规则/微信绑定/邀请信息/提现记录)。
 * 拉取失败的项保留当前快照中的旧值,列表项则回退为空列表。
 */
class InviteViewModel(private val container: AppContainer) : ViewModel() {

    /** 当前快照;可被 UI 直接读。 */
    var state by mutableStateOf(WalletState())
        /**
         * Only refresh writes this, so every change the UI sees goes through that one path.
         */
        private set

    /**
     * The loading flag is set before the coroutine starts, so progress can show right away; it is
     * cleared only after all seven results are in.
     */
    fun refresh() {
        state = state.copy(loading = true)
        viewModelScope.launch {
            val summaryD = async { container.walletRepository.balance() }
            val txD = async { container.walletRepository.transactions(pageSize = 3) }
            val rulesD = async { container.withdrawalApi.fetchWithdrawalRules() }
            val redPacketD = async { container.redPacketApi.fetchRedPacketRules() }
            val wechatD = async { container.wechatBindApi.fetchBindStatus() }
            val inviteD = async { container.inviteApi.fetchMyInvite() }
            // The in-flight count below counts only within these 50 items.
            val historyD = async { container.withdrawalApi.listWithdrawals(pageSize = 50) }

            // Awaiting in this order does not make the calls run one after another, since all were
            // already started; the total wait is the slowest call.
            val summary = summaryD.await()
            val transactions = txD.await()
            val rules = rulesD.await()
            val redPacketRules = redPacketD.await()
            val wechat = wechatD.await()
            val invite = inviteD.await()
            val history = historyD.await()

            // The error comes only from the balance call, so it becomes null again once balance
            // succeeds. For example, if 2 of the 50 withdrawals are active, inFlightCount is 2; on
            // failure it keeps the old count while the list goes empty.
            state = state.copy(
                loading = false,
                summary = (summary as? Result.Ok)?.value ?: state.summary,
                transactions = (transactions as? Result.Ok)?.value?.items ?: emptyList(),
                withdrawals = (history as? Result.Ok)?.value?.items ?: emptyList(),
                rules = (rules as? Result.Ok)?.value ?: state.rules,
                redPacketRules = (redPacketRules as? Result.Ok)?.value ?: state.redPacketRules,
                wechat = (wechat as? Result.Ok)?.value ?: state.wechat,
                invite = (invite as? Result.Ok)?.value ?: state.invite,
                inviteEnabled = container.localStore.isEnabled(FeatureType.Invite),
                inFlightCount = (history as? Result.Ok)?.value?.items?.count { it.isActive } ?: state.inFlightCount,
                error = (summary as? Result.Err)?.let { ErrorMessages.toMessage(it.error) },
            )
        }
    }
}
