/*
 * Holds the team screen's state in one Compose snapshot value and changes it only by writing back
 * copies of TeamState, so each action reads the current state, copies it with new fields and
 * stores the copy. Loading starts at construction with the caller's own team. When that team is
 * joined, the first pages of members and funds are fetched side by side, and further pages are
 * appended on demand. Small open and dismiss methods toggle the sheet and dialog flags. Create,
 * join, leave, disband, withdrawal and paging share one busy flag, which blocks repeat requests
 * until the answer arrives.
 */
package app.team

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.ui.components.formatAmount
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class TeamViewModel(private val container: AppContainer) : ViewModel() {
    /**
     * Composables that read getState() recompose whenever setState replaces this value; every
     * update swaps the whole TeamState rather than one field.
     */
    private val state = mutableStateOf(TeamState())
    /**
     * Construction starts the first load, so the screen gets data without the UI calling anything.
     */
    init { loadInitialState() }

    private fun setState(newState: TeamState) { state.value = newState }

    fun getState(): TeamState = state.value

    fun loadInitialState() {
        // The loading and error fields are reset before the request. loadTeam, by contrast, leaves
        // both alone.
        setState(getState().copy(loading = true, error = null))
        viewModelScope.launch {
            // On failure, me is cleared and the error text comes from ErrorMessages, while blocked
            // becomes true only for error code 80000. Lists are fetched only when the returned
            // team has isJoined set.
            when (val r = container.teamApi.getMyTeam()) {
                is Result.Ok -> {
                    setState(getState().copy(loading = false, me = r.value, blocked = false))
                    if (r.value.isJoined) reload(resetPages = true)
                }
                is Result.Err -> setState(getState().copy(loading = false, me = null, blocked = r.error.code == 80000, error = ErrorMessages.toMessage(r.error)))
            }
        }
    }

    fun reload(resetPages: Boolean) {
        viewModelScope.launch {
            // Both first pages are requested at once. Awaiting only after both have started makes
            // the total wait that of the slower call, not the sum of the two.
            val membersDeferred = async { container.teamApi.listMembers(page = 1, pageSize = PAGE_SIZE) }
            val fundsDeferred = async { container.teamApi.listFunds(page = 1, pageSize = PAGE_SIZE) }

            val membersResult = membersDeferred.await()
            val fundsResult = fundsDeferred.await()

            // a failed list keeps what is already shown
            val members = (membersResult as? Result.Ok)?.value
            val funds = (fundsResult as? Result.Ok)?.value
            // State is read only after both awaits, so fields changed by other actions during the
            // requests survive in the copy.
            val currentState = getState()

            // Page 1 replaces the lists rather than appending to them. A more flag falls back to
            // false when its request failed, which stops loadMore* from paging until a later
            // reload succeeds.
            setState(currentState.copy(
                members = members?.items ?: currentState.members,
                membersTotal = members?.total ?: currentState.membersTotal,
                membersMore = members?.hasMore ?: false,
                funds = funds?.items ?: currentState.funds,
                fundsTotal = funds?.total ?: currentState.fundsTotal,
                fundsMore = funds?.hasMore ?: false
            ))
        }
    }

    /**
     * Names are cut to 12 characters as typed. createTeam later trims them and needs at least 2.
     */
    fun onCreateNameChange(value: String) { setState(getState().copy(createName = value.take(12))) }

    fun loadMoreFunds() {
        if (!getState().fundsMore || getState().busy) return
        // The next page comes from the count already shown. With 40 funds, 40 / 20 + 1 = 3, and 45
        // funds also give 3, because integer division drops the remainder.
        val page = getState().funds.size / PAGE_SIZE + 1
        setState(getState().copy(busy = true))
        viewModelScope.launch {
            // finally clears busy even if loadFunds throws or the coroutine is cancelled, so later
            // actions are not left blocked.
            try { loadFunds(page) } finally { setState(getState().copy(busy = false)) }
        }
    }

    fun loadMoreMembers() {
        if (!getState().membersMore || getState().busy) return
        // This uses the same paging rule and the same busy flag as loadMoreFunds, so funds and
        // members never page at the same time.
        val page = getState().members.size / PAGE_SIZE + 1
        setState(getState().copy(busy = true))
        viewModelScope.launch {
            try { loadMembers(page) } finally { setState(getState().copy(busy = false)) }
        }
    }

    fun onJoinNoChange(value: String) {
        // Only digits are kept, and at most CODE_LENGTH of them: typing "12-34 5678 9" leaves
        // "12345678". Preview and reason are cleared so that a result for an older code is not
        // shown.
        val d = value.filter(Char::isDigit)
        setState(getState().copy(joinNo = d.take(CODE_LENGTH), joinReason = null, joinPreview = null))
    }

    fun onExtractAmountChange(value: String) {
        // Separators are dropped, so "1,500" becomes "1500".
        val d = value.filter(Char::isDigit)
        // Nine digits at most is 999,999,999, which is below Int.MAX_VALUE (2,147,483,647), so
        // toIntOrNull in extract does not overflow on a typed value.
        setState(getState().copy(extractAmount = d.take(9), extractError = null))
    }

    fun dismissCreateSheet() { setState(getState().copy(createPage = false, createName = "")) }

    fun clearMessage() { setState(getState().copy(message = null)) }

    fun openCreateSheet() { setState(getState().copy(createPage = true, createName = "")) }

    fun openJoinSheet() { setState(getState().copy(joinPage = true, joinNo = "", joinReason = null, joinPreview = null)) }

    fun dismissJoinSheet() { setState(getState().copy(joinPage = false, joinNo = "", joinReason = null, joinPreview = null)) }

    fun openInviteSheet() { setState(getState().copy(inviteSheet = true)) }

    fun dismissInviteSheet() { setState(getState().copy(inviteSheet = false)) }

    fun requestDissolve() { setState(getState().copy(dissolveConfirm = true)) }

    fun dismissDissolveConfirm() { setState(getState().copy(dissolveConfirm = false)) }

    fun requestLeave() { setState(getState().copy(leaveConfirm = true)) }

    fun dismissLeaveConfirm() { setState(getState().copy(leaveConfirm = false)) }

    fun requestExtract() { setState(getState().copy(extractPage = true, extractAmount = "", extractError = null)) }

    /**
     * This is ignored while busy, so the sheet stays open until a running withdrawal answers.
     */
    fun dismissExtract() { if (!getState().busy) setState(getState().copy(extractPage = false, extractAmount = "", extractError = null)) }

    fun fillExtractMax() {
        // Nothing changes when me or its balance is null.
        val b = getState().me?.balance ?: return
        setState(getState().copy(extractAmount = b.toString(), extractError = null))
    }

    suspend fun loadFunds(page: Int) {
        // loadMoreFunds calls this with busy already set; busy is not touched here.
        when (val r = container.teamApi.listFunds(page, PAGE_SIZE)) {
            is Result.Ok -> {
                // State is read after the request returns, so items are appended to the list as it
                // stands then. Total and more come from the latest page.
                val currentState = getState()
                setState(currentState.copy(
                    funds = currentState.funds + r.value.items,
                    fundsTotal = r.value.total,
                    fundsMore = r.value.hasMore
                ))
            }
            is Result.Err -> setState(getState().copy(message = ErrorMessages.toMessage(r.error)))
        }
    }

    /**
     * New items are appended, just as in loadFunds. A failure leaves the list as it is.
     */
    suspend fun loadMembers(page: Int) {
        when (val r = container.teamApi.listMembers(page, PAGE_SIZE)) {
            is Result.Ok -> {
                val currentState = getState()
                setState(currentState.copy(
                    members = currentState.members + r.value.items,
                    membersTotal = r.value.total,
                    membersMore = r.value.hasMore
                ))
            }
            is Result.Err -> setState(getState().copy(message = ErrorMessages.toMessage(r.error)))
        }
    }

    fun createTeam() {
        val name = getState().createName.trim()
        // The busy guard keeps a second tap from sending a duplicate request. The trimmed name
        // must be at least 2 characters.
        if (getState().busy || name.length < 2) return
        setState(getState().copy(busy = true))
        viewModelScope.launch {
            // On success the returned value becomes me and the sheet closes. The message shows the
            // new team number, or nothing after the prefix if team is null, and both lists are
            // fetched again.
            when (val r = container.teamApi.createTeam(name)) {
                is Result.Ok -> {
                    setState(getState().copy(busy = false, me = r.value, message = "团队已创建，编号 " + (r.value.team?.teamNo ?: ""), createPage = false, createName = ""))
                    reload(resetPages = true)
                }
                is Result.Err -> setState(getState().copy(busy = false, message = ErrorMessages.toMessage(r.error)))
            }
        }
    }

    fun joinTeam() {
        val no = getState().joinNo
        // Only a full CODE_LENGTH code is sent, and the shared busy flag also blocks joining while
        // another action runs.
        if (getState().busy || no.length != CODE_LENGTH) return
        setState(getState().copy(busy = true))
        viewModelScope.launch {
            // A failed join keeps the sheet open and shows the mapped error as joinReason, not as
            // message.
            when (val r = container.teamApi.joinTeam(no)) {
                is Result.Ok -> {
                    setState(getState().copy(busy = false, me = r.value, message = "已加入「" + (r.value.team?.name ?: "") + "」", joinPage = false, joinNo = "", joinReason = null))
                    reload(resetPages = true)
                }
                is Result.Err -> setState(getState().copy(busy = false, joinReason = ErrorMessages.toMessage(r.error)))
            }
        }
    }

    /**
     * There is no busy guard here, so checks may overlap. A late answer is dropped by the
     * comparison below.
     */
    fun verifyTeamCode() {
        val no = getState().joinNo
        if (no.length != CODE_LENGTH) return
        viewModelScope.launch {
            val result = container.teamApi.peekTeam(no)
            // ignore the answer if the code was edited or the dialog closed meanwhile
            if (getState().joinNo != no || !getState().joinPage) return@launch
            // When canJoin is true the reason is cleared; otherwise the returned reason is shown
            // next to the preview.
            when (result) {
                is Result.Ok -> setState(getState().copy(joinPreview = result.value, joinReason = if (result.value.canJoin) null else result.value.reason))
                is Result.Err -> setState(getState().copy(joinReason = ErrorMessages.toMessage(result.error)))
            }
        }
    }

    fun leaveTeam() {
        if (getState().busy) return
        setState(getState().copy(busy = true))
        viewModelScope.launch {
            // Leaving uses the returned value as me and empties both lists locally. No reload
            // follows.
            when (val r = container.teamApi.leaveTeam()) {
                is Result.Ok -> setState(getState().copy(busy = false, me = r.value, message = "已退出团队", members = emptyList(), funds = emptyList(), leaveConfirm = false))
                is Result.Err -> setState(getState().copy(busy = false, message = ErrorMessages.toMessage(r.error), leaveConfirm = false))
            }
        }
    }

    fun disbandTeam() {
        if (getState().busy) return
        // name holds the team number, which is what dissolveTeam receives.
        val name = getState().me?.team?.teamNo.orEmpty()
        // Nothing is sent while the team number is empty.
        if (name.isEmpty()) return
        setState(getState().copy(busy = true))
        viewModelScope.launch {
            when (val r = container.teamApi.dissolveTeam(name)) {
                is Result.Ok -> {
                    setState(getState().copy(busy = false, message = "团队已解散", members = emptyList(), funds = emptyList(), dissolveConfirm = false))
                    // After dissolving, me is fetched again, since this success result is not
                    // stored as me.
                    loadTeam()
                }
                is Result.Err -> setState(getState().copy(busy = false, message = ErrorMessages.toMessage(r.error), dissolveConfirm = false))
            }
        }
    }

    /**
     * Refreshes me without the loading flag, and errors are ignored. Lists reload only while the
     * team is still joined.
     */
    fun loadTeam() {
        viewModelScope.launch {
            when (val r = container.teamApi.getMyTeam()) {
                is Result.Ok -> {
                    setState(getState().copy(me = r.value))
                    if (r.value.isJoined) reload(resetPages = true)
                }
                is Result.Err -> {}
            }
        }
    }

    fun extract() {
        if (getState().busy) return
        // a shown withdrawal error blocks another attempt until the input changes
        if (getState().extractError != null) return
        // A blank or non-numeric amount parses to null, and nothing is sent.
        val n = getState().extractAmount.trim().toIntOrNull() ?: return
        setState(getState().copy(busy = true, extractError = null))
        viewModelScope.launch {
            // A skipped result shows its own message. In either success case the sheet closes and
            // loadTeam refreshes me, which carries the balance. A failure leaves the sheet open
            // with extractError set.
            when (val r = container.teamApi.extractFunds(n)) {
                is Result.Ok -> {
                    setState(getState().copy(
                        busy = false,
                        message = if (r.value.isSkipped) "暂无可提取资金" else "已提取 " + formatAmount(r.value.amount) + " 金豆到可用金豆",
                        extractPage = false,
                        extractAmount = ""
                    ))
                    loadTeam()
                }
                is Result.Err -> setState(getState().copy(busy = false, extractError = ErrorMessages.toMessage(r.error)))
            }
        }
    }

    companion object {
        /**
         * Join codes are exactly this many digits.
         */
        const val CODE_LENGTH = 8
        /**
         * This is the page size for both lists, and it also sets how the next page number is
         * derived.
         */
        const val PAGE_SIZE = 20
    }

}
