/*
 * Loads the wallet balance and red packet rules in parallel and converts the balance into a red
 * packet on request. A single Compose-observable ConvertState is replaced by copy on each change:
 * refresh fills it, transferToRedPacket checks it before submitting and calls refresh after
 * success, and clearMessage drops the shown outcome.
 */
package wallet

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.RedPacketRules
import app.model.WalletSummary
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

data class ConvertState(
    val loading: Boolean = true,
    val wallet: WalletSummary = WalletSummary.EMPTY,
    val rules: RedPacketRules? = null,
    val submitting: Boolean = false,
    val errorMessage: String? = null,
    // Outcome of the last red packet conversion, success or failure
    val message: String? = null
)

class WalletViewModel(
    private val container: AppContainer,
) : ViewModel() {
    private val state = mutableStateOf(ConvertState())
    val uiState: ConvertState
        get() = state.value

    fun refresh() {
        viewModelScope.launch {
            state.value = state.value.copy(loading = true, errorMessage = null)
            val walletRequest = async { container.walletRepository.balance() }
            val rulesRequest = async { container.redPacketApi.fetchRedPacketRules() }
            val walletResult = walletRequest.await()
            val rulesResult = rulesRequest.await()
            val wallet = (walletResult as? Result.Ok)?.value
            val rules = (rulesResult as? Result.Ok)?.value
            // When both requests fail, the wallet error wins, so only one message is shown.
            val latestError = (walletResult as? Result.Err) ?: (rulesResult as? Result.Err)
            // A failed balance keeps the previous wallet, but a failed rules fetch sets rules to
            // null, which blocks transferToRedPacket.
            state.value = state.value.copy(
                loading = false,
                wallet = wallet ?: state.value.wallet,
                rules = rules,
                errorMessage = latestError?.let { ErrorMessages.toMessage(it.error) }
            )
        }
    }

    fun transferToRedPacket() {
        val rules = state.value.rules ?: return
        // Rejects a call while loading or submitting, so transfer needs a completed refresh first,
        // because loading starts true.
        if (state.value.loading || state.value.submitting || !rules.manualConvertEnabled) return
        // Nothing is sent when the balance, rounded down by the rules, is not positive.
        if (rules.roundDownToUnit(state.value.wallet.balance) <= 0) return
        // Set before launching, so a repeated call is rejected by the submitting check above.
        state.value = state.value.copy(submitting = true)
        viewModelScope.launch {
            when (val result = container.redPacketApi.convertRedPacket()) {
                is Result.Ok -> {
                    state.value = state.value.copy(
                        submitting = false,
                        message = if (result.value.isNotConverted) "当前暂无可转整档" else "转换完成，已转入红包"
                    )
                    // Reloads balance and rules so the shown balance reflects the conversion.
                    refresh()
                }
                is Result.Err -> state.value = state.value.copy(
                    submitting = false,
                    message = ErrorMessages.toMessage(result.error)
                )
            }
        }
    }

    fun clearMessage() {
        state.value = state.value.copy(message = null)
    }
}
