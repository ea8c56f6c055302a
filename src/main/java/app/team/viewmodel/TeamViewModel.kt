/*
 * Holds the team screen's state and fills it by fetching the profile, wallet balance, invite,
 * enrollments, withdrawals, red packet rules and, when the Team feature is on, team stats all at
 * once, then merging them into one NavState copy. load, refresh and reload each launch the same
 * merge and differ only in the flags they set first. A failed call falls back to the value already
 * in uiState, so a partial failure keeps earlier data. checkUpdate runs on its own path: it stores
 * version info, then either hands a prompt to the dialog controller or sets a message that
 * clearMessage resets.
 */
package app.team.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.model.FeatureType
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class TeamViewModel(
    private val container: AppContainer
) : ViewModel() {

    /**
     * Only this class assigns the state, always through copy, so fields a step does not name keep
     * their previous values.
     */
    var uiState by mutableStateOf(NavState())
        private set

    init {
        // Loading starts as soon as the view model is created, so the first visible state already
        // has loading set to true.
        load()
    }

    /**
     * Every entry point ends here, and this method resets both loading and refreshing to false.
     * Inside coroutineScope, an exception thrown by one request cancels the sibling requests and
     * passes to the launching coroutine.
     */
    private suspend fun loadState() {
        // Run the independent requests concurrently and merge the results into the state.
        coroutineScope {
            val profileCall = async { container.sessionManager.loadProfile() }
            val balanceCall = async { container.walletRepository.balance() }
            val inviteCall = async { container.inviteApi.fetchMyInvite() }
            val enrollmentsCall = async { container.taskService.listEnrollments(pageSize = 50) }
            val withdrawalsCall = async { container.withdrawalApi.listWithdrawals(pageSize = 50) }
            // Red packet rules for the team page.
            val redPacketRulesCall = async { container.redPacketApi.fetchRedPacketRules() }
            // Team stats, only when the Team feature is enabled.
            val myTeamCall = if (container.localStore.isEnabled(FeatureType.Team)) {
                async { container.teamApi.getMyTeam() }
            } else null

            val profile = profileCall.await()
            val balance = balanceCall.await()
            val invite = inviteCall.await()
            val enrollments = enrollmentsCall.await()
            val withdrawals = withdrawalsCall.await()
            val redPacketRulesRes = redPacketRulesCall.await()
            // This stays null when the feature is off, which is not the same as a failed call.
            val teamRes = myTeamCall?.await()

            // Failed calls keep the previous values; only a profile failure is reported.
            val profileValue = profile as? app.core.Result.Ok
            val balanceValue = balance as? app.core.Result.Ok
            val inviteValue = invite as? app.core.Result.Ok
            val enrollmentsValue = enrollments as? app.core.Result.Ok
            val withdrawalsValue = withdrawals as? app.core.Result.Ok
            val redPacketRulesValue = redPacketRulesRes as? app.core.Result.Ok
            // Team result is null when the feature is disabled.
            val teamValue = teamRes?.let { it as? app.core.Result.Ok }

            // For example, if the balance call returns Err, actualWallet stays at the wallet
            // already held; on the first load that is NavState's default.
            val actualProfile = profileValue?.value ?: uiState.profile
            val actualWallet = balanceValue?.value ?: uiState.wallet
            val actualAction = inviteValue?.value ?: uiState.actionCard
            val feature = container.localStore.featureFlags
            val reward = actualProfile?.newUserReward

            // Pending enrollments are those with status SUBMITTED or VERIFIED.
            val enrolledCount = enrollmentsValue?.value?.total
                ?: uiState.total
            // The count covers only the items on the single page of up to 50, while total comes
            // from the response. For example, three items marked SUBMITTED, VERIFIED and some
            // other status give 2.
            val activePending = enrollmentsValue?.value?.items
                ?.count { it.status == "SUBMITTED" || it.status == "VERIFIED" }
                ?: uiState.reviewCount

            // Count of active withdrawals.
            val activeWithdrawals = withdrawalsValue?.value?.items
                ?.count { it.isActive }
                ?: uiState.withdrawCount

            val tag = container.storage.userId
            val plan = container.appRepository.currentPlan()
            val siteName = plan?.platform?.siteName ?: ""

            val redPacketRules = redPacketRulesValue?.value ?: uiState.redPacketRules
            // With the feature off, teamMe is cleared to null even if an earlier load stored one.
            // With the feature on but a failed call, the previous value stays.
            val teamMe = if (teamRes != null) teamValue?.value ?: uiState.teamMe else null

            // errorMessage follows only the profile result. It becomes null whenever the profile
            // succeeds, which replaces any earlier error.
            uiState = uiState.copy(
                loading = false,
                refreshing = false,
                profile = actualProfile,
                wallet = actualWallet,
                actionCard = actualAction,
                featureFlags = feature,
                newUserReward = reward,
                teamMe = teamMe,
                redPacketRules = redPacketRules,
                total = enrolledCount,
                reviewCount = activePending,
                withdrawCount = activeWithdrawals,
                userTag = tag,
                siteName = siteName,
                errorMessage = (profile as? app.core.Result.Err)?.let { ErrorMessages.toMessage(it.error) }
            )
        }
    }

    fun load() {
        // Clears the last error and shows loading before the requests start.
        uiState = uiState.copy(loading = true, errorMessage = null)
        viewModelScope.launch { loadState() }
    }

    fun refresh() {
        // A second refresh while one is running does nothing until loadState sets refreshing back
        // to false.
        if (uiState.refreshing) return
        uiState = uiState.copy(refreshing = true)
        viewModelScope.launch { loadState() }
    }

    /**
     * Sets neither flag, so the data updates without any loading indicator.
     */
    fun reload() {
        viewModelScope.launch { loadState() }
    }

    fun checkUpdate() {
        viewModelScope.launch {
            when (val updateRes = container.appRepository.checkVersion()) {
                is app.core.Result.Ok -> {
                    val check = updateRes.value
                    val latest = check.latest
                    uiState = uiState.copy(
                        latestVersion = latest,
                        hasUpdate = check.hasUpdate
                    )
                    // If hasUpdate is true but latest is null, the code takes the else branch and
                    // shows the up-to-date message.
                    if (check.hasUpdate && latest != null) {
                        container.dialogController.showPrompt(
                            latest,
                            check.forceUpdate
                        )
                    } else {
                        uiState = uiState.copy(message = "当前已是最新版本")
                    }
                }
                is app.core.Result.Err -> {
                    // latestVersion and hasUpdate keep their previous values when the check fails.
                    uiState = uiState.copy(message = ErrorMessages.toMessage(updateRes.error))
                }
            }
        }
    }

    fun clearMessage() {
        // Only the transient message is cleared; errorMessage from loadState is left as is.
        uiState = uiState.copy(message = null)
    }
}
