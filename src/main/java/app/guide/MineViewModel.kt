/*
 * Builds the guide screen's state in two steps: construction fills the guide-done and withdraw
 * flags from the container's stores, then one coroutine in viewModelScope loads the profile and
 * the reward rules and copies the reward details in.
 */
package app.guide

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppContainer
import app.model.FeatureType
import app.model.NewUserReward
import kotlinx.coroutines.launch

/** 新手指引页的数据：兑换比例、阅读奖励说明、新人奖励。 */
data class MineUiState(
    val isGuideDone: Boolean = false,
    val rewardCoins: Long? = null,
    val rewardItems: List<String> = emptyList(),
    val canWithdrawToWechat: Boolean = false,
    val newUserReward: NewUserReward? = null,
)

/** 新手指引；[replay] 为 true 时是从「我的」或设置重看。 */
class MineViewModel(private val container: AppContainer, replay: Boolean) : ViewModel() {
    /**
     * Replay forces isGuideDone to true even when storage has never recorded the guide as done.
     */
    var uiState by mutableStateOf(
        MineUiState(
            isGuideDone = replay || container.storage.guideDone,
            canWithdrawToWechat = container.localStore.isEnabled(FeatureType.Withdraw),
        ),
    )
        private set

    init {
        viewModelScope.launch {
            // 拉取失败时对应说明不显示，指引照常可用
            val me = container.sessionManager.loadProfile().valueOrNull()
            val rules = container.redPacketApi.fetchRedPacketRules().valueOrNull()
            // A limit of 0 or less drops the reading line: limit 5 with 2 claimed gives one item,
            // and limit 0 gives an empty list.
            val read = me?.readToday?.takeIf { it.dailyLimit > 0 }
            uiState = uiState.copy(
                rewardCoins = rules?.coinPerYuan?.takeIf { it > 0 }?.toLong(),
                rewardItems = listOfNotNull(read?.let { "每天认真阅读 ${it.dailyLimit} 篇可领奖励，今日已领 ${it.claimed} 篇" }),
                canWithdrawToWechat = container.localStore.isEnabled(FeatureType.Withdraw),
                newUserReward = me?.newUserReward,
            )
        }
    }
}
