/*
 * Drives the withdrawal records screen by replacing one Compose-observed state object with copies.
 * load fetches records, rules and ad config concurrently. Cancel and expedite set busyId to block
 * other actions, call the API, post a message, clear their dialog id and reload. Expediting first
 * waits for a rewarded ad on the chosen slot, so without a slot it does nothing. Confirming
 * receipt passes a query to the transfer repository without a coroutine.
 */
package app.withdraw

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.AdConfig
import app.model.AdSlotPicker
import app.model.AdSlotType
import app.model.Withdrawal
import app.transfer.TransferResult
import app.ui.components.MoneyFormatKt
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class WithdrawRecordsViewModel(private val container: AppContainer) : ViewModel() {
    /**
     * Compose state, so composables reading state recompose on each copy; updates inside
     * viewModelScope run on the main dispatcher.
     */
    private val _state = mutableStateOf(WithdrawRecordsState())
    val state get() = _state.value

    init {
        load()
    }

    fun load() {
        // The old error is cleared up front, while the old items stay visible until the response
        // arrives.
        _state.value = state.copy(loading = true, error = null)
        viewModelScope.launch {
            // All three requests start before any await, so they run in parallel; the await order
            // only fixes when the results are read.
            val recordsDeferred = async { container.withdrawalApi.listWithdrawals() }
            val rulesDeferred = async { container.withdrawalApi.fetchWithdrawalRules() }
            val adDeferred = async { container.adsApi.fetchAdConfig() }
            val records = recordsDeferred.await()
            val rules = rulesDeferred.await()
            val ad = adDeferred.await()
            // 加速用激励视频位：按频控取广告配置中第一个可展示的激励视频位
            val adConfig: AdConfig? = (ad as? Result.Ok)?.value
            // Failed records give an empty list plus an error; failed rules keep the previous
            // rules; a failed ad config leaves expediteSlot null, disabling expedite. state is
            // reread here, so changes made during the fetch survive.
            _state.value = state.copy(
                loading = false,
                items = (records as? Result.Ok)?.value?.items ?: emptyList(),
                rules = (rules as? Result.Ok)?.value ?: state.rules,
                expediteSlot = adConfig?.let { AdSlotPicker.pickSlot(it.slotsOfType(AdSlotType.REWARD), container.storage, it.strategy, false) },
                error = (records as? Result.Err)?.let { ErrorMessages.toMessage(it.error) },
            )
        }
    }

    fun cancelWithdrawal(id: String) {
        // Only one cancel or expedite may be in flight; taps while busy are ignored.
        if (state.busyId != null) return
        _state.value = state.copy(busyId = id, message = null)
        viewModelScope.launch {
            val message = when (val result = container.withdrawalApi.cancelWithdrawal(id)) {
                is Result.Ok -> {
                    // Amount comes from the list before the reload below replaces it; an unknown
                    // id shows zero.
                    val amountFen = state.items.firstOrNull { it.id == id }?.amountFen ?: 0
                    "已撤回申请，¥${MoneyFormatKt.formatCents(amountFen)} 已退回红包余额"
                }
                is Result.Err -> ErrorMessages.toMessage(result.error)
            }
            _state.value = state.copy(
                busyId = null,
                message = message,
                confirmCancelId = null,
            )
            load()
        }
    }

    fun confirmReceipt(withdrawal: Withdrawal) {
        // A null or blank query means nothing to confirm, so only a notice is shown.
        val transferQuery = withdrawal.transferConfirmQuery?.takeIf { !it.isBlank() }
        if (transferQuery == null) {
            _state.value = state.copy(message = "该笔暂无需确认收款")
            return
        }
        when (val result = container.shareRepository.transfer(transferQuery)) {
            is TransferResult.Launched ->
                _state.value = state.copy(message = "已跳转微信，确认收款后自动到账")
            is TransferResult.Failed ->
                _state.value = state.copy(message = result.message)
        }
    }

    fun showExpediteConfirm(id: String) {
        // Dialogs cannot open while an action is busy; opening clears any old message.
        if (state.busyId != null) return
        _state.value = state.copy(confirmExpediteId = id, message = null)
    }

    fun dismissExpediteConfirm() {
        _state.value = state.copy(confirmExpediteId = null)
    }

    fun expediteWithdrawal(id: String) {
        if (state.busyId != null) return
        // 没有激励视频位时不发起加速
        val slot = state.expediteSlot ?: return
        _state.value = state.copy(busyId = id, message = null)
        viewModelScope.launch {
            // The expedite call waits until the reward flow returns; its message prefixes the
            // result text on success and failure alike.
            val rewardMessage = container.adRewardFlow.awaitRewardMessage(slot)
            val message = when (val result = container.withdrawalApi.expediteWithdrawal(id)) {
                is Result.Ok -> "$rewardMessage；已提交加速，出金队列会尽快处理"
                is Result.Err -> "$rewardMessage；${ErrorMessages.toMessage(result.error)}"
            }
            _state.value = state.copy(
                busyId = null,
                message = message,
                confirmExpediteId = null,
            )
            load()
        }
    }

    fun showCancelConfirm(id: String) {
        if (state.busyId != null) return
        _state.value = state.copy(confirmCancelId = id, message = null)
    }

    fun dismissCancelConfirm() {
        _state.value = state.copy(confirmCancelId = null)
    }

    fun dismissFeedback() {
        // Clears only the feedback text; an error from load stays.
        _state.value = state.copy(message = null)
    }
}
