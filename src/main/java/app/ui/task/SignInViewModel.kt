/*
 * Runs a task list screen with a check-in and reward header, keeping everything in one
 * Compose-observed TaskListState that is replaced by a copy on every change. load and reload call
 * fetchPage for page 1. It starts the sign-in, wallet, guest account and invite requests in
 * parallel, fetches the ad config and task page, then merges the results into state unless the
 * selected tab has changed in the meantime. loadMore appends later pages, deduplicated by id,
 * while watchRewardVideo, checkIn and loadAccount each run one action and refresh the fields it
 * affects. The refreshing, loadingMore, playing and signing flags stop reload, loadMore,
 * watchRewardVideo and checkIn from starting a second time while one is running.
 */
package app.ui.task

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.core.PageMerger
import app.model.AdConfig
import app.model.AdSlot
import app.model.AdSlotPicker
import app.model.AdSlotType
import app.model.AppText
import app.model.FeatureType
import app.model.SignInStatus
import dates.DateFormats
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class SignInViewModel(private val container: AppContainer) : ViewModel() {

    /**
     * Only this class writes state, and each write swaps in a whole new copy, so Compose readers
     * always see one consistent snapshot.
     */
    var state by mutableStateOf(TaskListState())
        private set

    init {
        // Tab 0 is the "all" entry of filterTabs, so the first list is loaded as soon as the view
        // model exists.
        load(0)
    }

    /**
     * Only the first REWARD slot is used, and null comes back when there is none, for example with
     * AdConfig.EMPTY after a failed fetch. usedToday is read from storage under today's date, and
     * a reason text is built only when the slot is not eligible.
     */
    private fun buildRewardVideo(config: AdConfig): RewardEntry? {
        val slot = config.slotsOfType(AdSlotType.REWARD).firstOrNull() ?: return null
        val available = AdSlotPicker.isEligible(slot, container.storage, config.strategy, false)
        val usedToday = container.storage.getSlotDailyShowCount(slot.code, DateFormats.formatMillisAsDate())
        return RewardEntry(
            slot,
            available,
            slot.freqLimitPerDay,
            usedToday,
            if (available) null else limitMessage(slot, usedToday)
        )
    }

    /**
     * Clears only the message and leaves error and every other field as they are.
     */
    fun clearMessage() {
        state = state.copy(message = null)
    }

    // Loads the given page of the selected tab; on the first page the header data is refreshed in parallel.
    private suspend fun fetchPage(scopeIndex: Int, page: Int) {
        // coroutineScope makes fetchPage wait for every async child below, and a child that throws
        // cancels the others.
        coroutineScope {
            val statusJob = if (page == 1 && container.localStore.isEnabled(FeatureType.SignIn)) {
                async { container.signInService.querySignIn() }
            } else {
                null
            }
            val walletJob = if (page == 1) {
                async { container.walletRepository.balance() }
            } else {
                null
            }
            val accountJob = if (page == 1) {
                async { container.sessionManager.guestLogin() }
            } else {
                null
            }
            val inviteJob = if (page == 1 && container.localStore.isEnabled(FeatureType.Invite)) {
                async { container.inviteApi.fetchMyInvite() }
            } else {
                null
            }
            // The ad config and task list are fetched one after the other here while the async
            // header jobs run, and a failed ad fetch falls back to AdConfig.EMPTY.
            val adConfig = (container.adsApi.fetchAdConfig() as? Result.Ok)?.value ?: AdConfig.EMPTY
            // With the Task feature off, tasksResult stays null, and the null branch clears the
            // list and sets hasMore to false.
            val tasksResult = if (container.localStore.isEnabled(FeatureType.Task)) {
                container.taskService.listTasks(
                    filterTabs[scopeIndex].first,
                    page,
                    container.cacheStore.current().getPageConfig(AppText.Task).pageSize
                )
            } else {
                null
            }
            // The jobs are awaited only after the task fetch, and a job that was never started
            // (feature off or page above 1) gives null here.
            val signInStatus = signInStatusFrom(statusJob?.await())
            val wallet = walletJob?.await()
            val account = accountJob?.await()
            val invite = inviteJob?.await()
            // If the tab changed while these requests ran, the results belong to the old tab and
            // are dropped, and the newer load writes state instead.
            if (state.scopeIndex != scopeIndex) return@coroutineScope
            // The feature snapshot is written before the task branch so loadMore sees the same
            // Task flag that decided whether tasks were fetched.
            state = state.copy(flags = container.localStore.featureFlags)
            // In every branch a header field keeps its previous value when its request failed or
            // was skipped, so a single failed call does not blank the header.
            when (val r = tasksResult) {
                null ->
                    state = state.copy(
                        loading = false,
                        refreshing = false,
                        tasks = emptyList(),
                        rewardEntry = buildRewardVideo(adConfig),
                        signIn = signInStatus,
                        user = (account as? Result.Ok)?.value?.user ?: state.user,
                        invite = (invite as? Result.Ok)?.value ?: state.invite,
                        hasMore = false,
                        wallet = (wallet as? Result.Ok)?.value ?: state.wallet
                    )
                is Result.Ok ->
                    state = state.copy(
                        loading = false,
                        refreshing = false,
                        tasks = r.value.items,
                        rewardEntry = buildRewardVideo(adConfig),
                        signIn = signInStatus,
                        user = (account as? Result.Ok)?.value?.user ?: state.user,
                        invite = (invite as? Result.Ok)?.value ?: state.invite,
                        page = r.value.page,
                        hasMore = r.value.hasMore,
                        wallet = (wallet as? Result.Ok)?.value ?: state.wallet
                    )
                is Result.Err -> {
                    // With an empty list the failure is shown as the screen error, otherwise as a message.
                    val error = if (state.tasks.isEmpty()) ErrorMessages.toMessage(r.error) else state.error
                    // For example, a failure with no tasks shown sets error and leaves message
                    // alone, while a failure with 10 tasks on screen keeps the list and the old
                    // error and puts the text in message.
                    val message = if (state.tasks.isEmpty()) state.message else ErrorMessages.toMessage(r.error)
                    state = state.copy(
                        loading = false,
                        refreshing = false,
                        signIn = signInStatus,
                        user = (account as? Result.Ok)?.value?.user ?: state.user,
                        invite = (invite as? Result.Ok)?.value ?: state.invite,
                        wallet = (wallet as? Result.Ok)?.value ?: state.wallet,
                        error = error,
                        message = message
                    )
                }
            }
        }
    }

    /**
     * scopeIndex is set before launching, so a fetch for the previous tab that is still running
     * sees the mismatch and throws its result away.
     */
    fun load(scope: Int) {
        state = state.copy(loading = true, scopeIndex = scope, error = null)
        viewModelScope.launch {
            fetchPage(scope, 1)
        }
    }

    fun loadMore() {
        // The Task flag comes from the state.flags snapshot, not from localStore, and paging is
        // refused while page 1 is loading, so nextPage is never based on a page that is about to
        // be replaced.
        if (state.flags.isEnabled(FeatureType.Task) && state.hasMore && !state.loadingMore && !state.loading) {
            state = state.copy(loadingMore = true)
            viewModelScope.launch {
                val scope = state.scopeIndex
                val nextPage = state.page + 1
                // After page 2, this requests page 3. If the tab changed meanwhile, only
                // loadingMore is cleared. On error, page and hasMore stay unchanged, so the next
                // call retries the same page. Merged items are deduplicated by id.
                when (val r = container.taskService.listTasks(
                    filterTabs[scope].first,
                    nextPage,
                    container.cacheStore.current().getPageConfig(AppText.Task).pageSize
                )) {
                    is Result.Ok ->
                        state = if (state.scopeIndex != scope) state.copy(loadingMore = false) else state.copy(
                            tasks = PageMerger.mergeUnique(state.tasks, r.value.items) { it.id },
                            page = r.value.page,
                            hasMore = r.value.hasMore,
                            loadingMore = false
                        )
                    is Result.Err ->
                        state = state.copy(loadingMore = false, message = ErrorMessages.toMessage(r.error))
                }
            }
        }
    }

    fun watchRewardVideo() {
        // The playing flag stops a second playback while one is running; it is cleared only
        // after play returns and the config is refetched.
        if (state.playing) return
        val video = state.rewardEntry ?: return
        // unavailableReason is filled by buildRewardVideo whenever playable is false, and the
        // fallback text is used only if it is null.
        if (!video.playable) {
            state = state.copy(message = video.unavailableReason ?: "暂时不可观看，请稍后再试")
            return
        }
        state = state.copy(playing = true)
        viewModelScope.launch {
            // awaitRewardMessage suspends until playback finishes, and the config is fetched again
            // afterwards so eligibility and the daily count include this view.
            val message = container.adRewardFlow.awaitRewardMessage(video.slot)
            val config = (container.adsApi.fetchAdConfig() as? Result.Ok)?.value ?: AdConfig.EMPTY
            state = state.copy(rewardEntry = buildRewardVideo(config), playing = false, message = message)
        }
    }

    /**
     * Guarded by refreshing rather than loading, and reloads page 1 of the tab that is currently
     * selected.
     */
    fun reload() {
        if (state.refreshing) return
        state = state.copy(refreshing = true, error = null)
        viewModelScope.launch {
            fetchPage(state.scopeIndex, 1)
        }
    }

    /**
     * There are three cases. A new status is taken from Ok, a disabled feature gives null, and
     * otherwise the old status is kept; for example, on page 2 there is no job, so state.signIn
     * survives.
     */
    private fun signInStatusFrom(result: Result<SignInStatus>?): SignInStatus? {
        return if (result is Result.Ok) {
            result.value
        } else if (!container.localStore.isEnabled(FeatureType.SignIn)) {
            null
        } else {
            state.signIn
        }
    }

    /**
     * The daily cap is checked first: with a limit of 5 and a count of 5 the used-up text wins
     * even if an interval is also set. A limit of 0 skips the cap check.
     */
    private fun limitMessage(slot: AdSlot, count: Int): String {
        return if (slot.freqLimitPerDay > 0 && count >= slot.freqLimitPerDay) {
            "今天的次数已经用完了，明天再来"
        } else if (slot.minIntervalSec > 0) {
            "两次观看之间要隔一会儿，稍后再来"
        } else {
            "暂时不可观看，请稍后再试"
        }
    }

    fun checkIn() {
        if (state.signing) return
        state = state.copy(signing = true)
        viewModelScope.launch {
            when (val r = container.signInService.signIn()) {
                is Result.Ok -> {
                    val res = r.value
                    // When the reward notification is shown, no extra message is needed.
                    val notified = !res.already && container.coinFeedback.tryAddCredit("签到成功", res.rewardCoin)
                    // The reward notice is only tried for a new check-in, so a repeat check-in
                    // always gets the already-signed text.
                    val message = if (notified) {
                        null
                    } else if (res.already) {
                        "今天已经签过啦"
                    } else {
                        "签到成功"
                    }
                    state = state.copy(signing = false, message = message)
                }
                is Result.Err -> {
                    state = state.copy(signing = false, message = ErrorMessages.toMessage(r.error))
                    // After a failure, the status and wallet refresh below is skipped.
                    return@launch
                }
            }
            // After success, status and balance are fetched one after the other, and each keeps
            // its old value if its call fails.
            val status = container.signInService.querySignIn()
            val wallet = container.walletRepository.balance()
            state = state.copy(
                signIn = (status as? Result.Ok)?.value ?: state.signIn,
                wallet = (wallet as? Result.Ok)?.value ?: state.wallet
            )
        }
    }

    /**
     * When SignIn is disabled, only signIn is cleared and wallet, user and invite are not
     * refreshed. The four requests here run one after another, unlike in fetchPage.
     */
    fun loadAccount() {
        viewModelScope.launch {
            if (!container.localStore.isEnabled(FeatureType.SignIn)) {
                state = state.copy(signIn = null)
                return@launch
            }
            val status = container.signInService.querySignIn()
            val wallet = container.walletRepository.balance()
            val account = container.sessionManager.guestLogin()
            val invite = container.inviteApi.fetchMyInvite()
            state = state.copy(
                signIn = (status as? Result.Ok)?.value ?: state.signIn,
                user = (account as? Result.Ok)?.value?.user ?: state.user,
                invite = (invite as? Result.Ok)?.value ?: state.invite,
                wallet = (wallet as? Result.Ok)?.value ?: state.wallet
            )
        }
    }

    companion object {
        /**
         * scopeIndex indexes this list. The first string of each pair is the filter passed to
         * listTasks, and the second is the tab label.
         */
        val filterTabs = listOf(
            "all" to "全部",
            "available" to "可参与",
            "mine" to "我的报名"
        )
    }
}
