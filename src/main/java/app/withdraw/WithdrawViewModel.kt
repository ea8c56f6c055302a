package app.withdraw

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.WalletSummary
import app.model.WechatBinding
import app.ui.components.MoneyFormatKt
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Holds the withdrawal screen's state as a Compose-observed value and updates it from the wallet,
 * withdrawal and WeChat-binding services in the container; each change replaces uiState with a
 * copy, so observers see every step.
 */
class WithdrawViewModel(private val container: AppContainer) : ViewModel() {
    var uiState by mutableStateOf(WithdrawState())
        private set

    /**
     * Null until the first submit for the current tier; it is reset when a different amount is
     * selected and after a successful submit.
     */
    private var requestId: String? = null

    /**
     * Loading starts as soon as the view model is built, so the first state observers see has
     * loading set.
     */
    init {
        loadInitialData()
    }

    fun clearError() {
        uiState = uiState.copy(message = null)
    }

    fun dismissApplyConfirm() {
        uiState = uiState.copy(confirmApply = false)
    }

    fun dismissUnbindConfirm() {
        uiState = uiState.copy(confirmUnbind = false)
    }

    fun loadInitialData() {
        // The loading flag is set and the old error cleared before launching, so the screen enters
        // its loading state before any result arrives.
        uiState = uiState.copy(loading = true, error = null)

        viewModelScope.launch {
            fetchData()
        }
    }

    // Loads wallet, withdrawal rules and WeChat binding in parallel
    private suspend fun fetchData() {
        // coroutineScope waits for all three requests; if one throws instead of returning Err, the
        // others are cancelled and the exception propagates.
        coroutineScope {
            val walletDeferred = async { container.walletRepository.balance() }
            val rulesDeferred = async { container.withdrawalApi.fetchWithdrawalRules() }
            val wechatDeferred = async { container.wechatBindApi.fetchBindStatus() }

            // A wallet failure falls back to WalletSummary.EMPTY, while failed rules or binding
            // calls keep the values already in state.
            val wallet = walletDeferred.await().valueOrNull() ?: WalletSummary.EMPTY
            val rules = rulesDeferred.await().valueOrNull() ?: uiState.rules
            val wechat = wechatDeferred.await().valueOrNull() ?: uiState.wechat

            // Only a wallet failure becomes the screen error; failures of the rules or binding
            // call produce no error. Awaiting the completed Deferred again returns the same
            // result.
            val error = (walletDeferred.await() as? Result.Err)?.let {
                ErrorMessages.toMessage(it.error)
            }

            uiState = uiState.copy(
                loading = false,
                redPacketBalanceFen = wallet.redPacketBalanceFen,
                redPacketFrozenFen = wallet.redPacketFrozenFen,
                rules = rules,
                wechat = wechat,
                selectedTierFen = uiState.selectedTierFen?.takeIf { fen ->
                    rules?.tiers.orEmpty().any { it.amountFen == fen && !it.isExhausted }
                },
                error = error,
            )
        }
    }

    /**
     * Only opens the confirm dialog; submitWithdrawal validates again before sending, because
     * state can change while the dialog is open.
     */
    fun validateAndSubmit() {
        if (uiState.submitting) return
        validationError()?.let {
            uiState = uiState.copy(fieldError = it, confirmApply = false)
            return
        }
        uiState = uiState.copy(fieldError = null, confirmApply = true)
    }

    fun requestUnbind() {
        if (uiState.unbinding) return
        uiState = uiState.copy(confirmUnbind = true)
    }

    /**
     * Amounts not in the tiers, or exhausted ones, are ignored; re-tapping the selected amount
     * keeps requestId, so a retry reuses it.
     */
    fun selectAmountOption(amountFen: Int) {
        val tier = uiState.tiers.find { it.amountFen == amountFen } ?: return
        if (tier.isExhausted) return

        if (amountFen != uiState.selectedTierFen) requestId = null
        uiState = uiState.copy(selectedTierFen = amountFen, fieldError = null)
    }

    /**
     * Unlike loadInitialData, this leaves loading and error untouched.
     */
    fun refreshBalance() {
        viewModelScope.launch {
            fetchData()
        }
    }

    fun submitWithdrawal() {
        // submitting is set synchronously before the launch, so a second tap returns here while a
        // request is in flight.
        if (uiState.submitting) return
        val amountFen = uiState.selectedTier?.amountFen

        val error = validationError()
        // amountFen is null only when no tier is selected, a case where validationError also
        // returns a message; the explicit check lets amountFen be used as non-null.
        if (error == null && amountFen != null) {
            // The request id is kept across failed attempts and cleared on success or when another
            // amount is selected, so retrying the same withdrawal reuses one id instead of creating a
            // new one per tap.
            val currentRequestId = requestId ?: UUID.randomUUID().toString().also { requestId = it }

            uiState = uiState.copy(submitting = true, fieldError = null, message = null)

            viewModelScope.launch {
                val result = container.withdrawalApi.createWithdrawal(amountFen, currentRequestId)
                when (result) {
                    is Result.Ok -> {
                        requestId = null
                        uiState = uiState.copy(
                            selectedTierFen = null,
                            submitting = false,
                            message = "提现申请已提交，可在提现记录里查看进度",
                            confirmApply = false,
                        )
                        // 刷新数据
                        loadInitialData()
                    }

                    is Result.Err -> {
                        // requestId is kept on failure so a retry of the same amount sends the
                        // same id; error code 40006 resets the binding in state to
                        // WechatBinding.EMPTY.
                        uiState = uiState.copy(
                            submitting = false,
                            message = ErrorMessages.toMessage(result.error),
                            confirmApply = false,
                            wechat = if (result.error.code == 40006) WechatBinding.EMPTY else uiState.wechat,
                        )
                    }
                }
            }
        } else {
            // The validation message takes precedence; the fixed prompt is used only if no
            // validation message exists.
            uiState = uiState.copy(fieldError = error ?: "请选择提现金额", confirmApply = false)
        }
    }

    fun unbind() {
        if (uiState.unbinding) return

        uiState = uiState.copy(unbinding = true, message = null)

        viewModelScope.launch {
            val result = container.wechatBindApi.unbindWechat()
            // On success the binding is cleared in state at once and reloaded afterwards; on
            // failure the current binding stays.
            val wechat = if (result is Result.Ok) WechatBinding.EMPTY else uiState.wechat
            val message = when (result) {
                is Result.Ok -> "已解绑微信收款，重新绑定后可继续提现"
                is Result.Err -> ErrorMessages.toMessage(result.error)
            }

            uiState = uiState.copy(
                wechat = wechat,
                message = message,
                confirmUnbind = false,
                unbinding = false,
            )

            if (result is Result.Ok) {
                loadInitialData()
            }
        }
    }

    // 校验
    private fun validationError(): String? {
        // Checks run in this order and return the first failure; for example, a 500 tier with a
        // balance of 300 passes the first three and fails the balance check.
        val tier = uiState.selectedTier ?: return "请选择提现金额"
        if (tier.isExhausted) return "该金额今日次数已用完，换一档或明天再来"
        if (uiState.rules == null) return "规则加载中，请稍后重试"
        // Amounts are in fen, so a balance of 1050 is shown by formatCents as the yuan figure.
        if (tier.amountFen > uiState.redPacketBalanceFen) return "红包余额不足，当前可提 ¥${MoneyFormatKt.formatCents(uiState.redPacketBalanceFen)}"
        return null
    }
}
