/*
 * Holds the home screen's state as Compose state and fills it from several app services. The
 * initial load, pull-to-refresh and sync all go through loadContent. loadContent loads the profile
 * first, then fetches the other sections at the same time, skipping any whose feature flag is off.
 * It writes every result back in a single state copy.
 */
package app.main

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
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class MainViewModel(private val container: AppContainer) : ViewModel() {
    /**
     * Only this class replaces state, always through copy, so every field not named in an update
     * keeps its value.
     */
    var state by mutableStateOf(WalletUiState())
        private set

    init {
        loadInitial()
    }

    /** 下拉刷新：保留列表内容，仅在顶部显示刷新指示。 */
    fun startRefresh() {
        // Prevents a second refresh from starting. The flag is cleared only when loadContent
        // writes its final state.
        if (state.isRefreshing) return
        state = state.copy(isRefreshing = true, encyclopediaError = null)
        viewModelScope.launch { loadContent() }
    }

    /** 重新拉取首页数据，不改变加载状态。 */
    fun startSync() {
        // Has no guard, so it can overlap another load; whichever load finishes last writes the
        // state.
        viewModelScope.launch { loadContent() }
    }

    /** 清除 errorMessage。 */
    fun clearMessage() {
        state = state.copy(errorMessage = null)
    }

    private fun loadInitial() {
        state = state.copy(isLoading = true, encyclopediaError = null)
        viewModelScope.launch { loadContent() }
    }

    private suspend fun loadContent() {
        // 先加载个人资料，再并发拉取首页其余模块。
        coroutineScope {
            // Runs to completion before any async call starts, so the profile request is never
            // concurrent with the others.
            val profileResult = container.sessionManager.loadProfile()
            val flags = container.localStore.featureFlags
            // A disabled feature gets a null deferred, which the final copy turns into an empty
            // list.
            val taskDeferred = if (flags.isEnabled(FeatureType.Task)) {
                async { container.taskService.listTasks(pageSize = 1) }
            } else {
                null
            }
            // Balance and messages are always fetched, whatever the flags say.
            val balanceDeferred = async { container.walletRepository.balance() }
            val encyclopediaDeferred = if (flags.isEnabled(FeatureType.Encyclopedia)) {
                async { container.encyclopediaRepository.fetchRecommendations() }
            } else null
            val messageDeferred = async { container.messageApi.listMessages(page = 1, pageSize = 1) }
            // 商城启用时拉取商品列表。
            val shopFeatured = flags.isEnabled(FeatureType.Shop)
            val shopDeferred = if (shopFeatured) {
                async { container.shopRepository.searchProducts(page = 1, pageSize = 4, recommended = true) }
            } else {
                null
            }
            val signInDeferred = if (flags.isEnabled(FeatureType.SignIn)) {
                async { container.signInService.querySignIn() }
            } else {
                null
            }

            // All requests are already running, so the await order does not change timing. An
            // exception, as opposed to a Result.Err, escapes coroutineScope and cancels the other
            // requests, leaving state unchanged.
            val balanceResult = balanceDeferred.await()
            val taskResult = taskDeferred?.await()
            val encyclopediaResult = encyclopediaDeferred?.await()
            val messageResult = messageDeferred.await()
            val shopResult = shopDeferred?.await()
            val signInResult = signInDeferred?.await()

            // Lists follow one rule. If the feature is disabled, the list becomes empty. If the
            // fetch returns Err, the previous list is kept. If it returns Ok, the new items are
            // used. A failed profile resets nickname to empty and isGuest to false.
            state = state.copy(
                isLoading = false,
                isRefreshing = false,
                siteName = container.appRepository.currentPlan()?.platform?.siteName.orEmpty(),
                nickname = (profileResult as? Result.Ok)?.value?.nickname.orEmpty(),
                isGuest = (profileResult as? Result.Ok)?.value?.isGuest ?: false,
                levelName = (profileResult as? Result.Ok)?.value?.level?.name?.ifBlank { null },
                continuousDays = (signInResult as? Result.Ok)?.value?.continuousDays ?: state.continuousDays,
                wallet = (balanceResult as? Result.Ok)?.value ?: state.wallet,
                tasks = taskResult?.let { (it as? Result.Ok)?.value?.items ?: state.tasks }
                    ?: emptyList(),
                encyclopedia = encyclopediaResult?.let {
                    (it as? Result.Ok)?.value?.items ?: state.encyclopedia
                } ?: emptyList(),
                // 只展示消息列表的第一条；拉取失败时为 null。
                latestMessage = (messageResult as? Result.Ok)?.value?.items?.firstOrNull(),
                products = shopResult?.let {
                    (it as? Result.Ok)?.value?.items ?: state.products
                } ?: emptyList(),
                flags = flags,
                encyclopediaError = (encyclopediaResult as? Result.Err)?.error?.let { ErrorMessages.toMessage(it) },
                errorMessage = (balanceResult as? Result.Err)?.error?.let { ErrorMessages.toMessage(it) },
            )
        }
    }
}
