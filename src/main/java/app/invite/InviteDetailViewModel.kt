/*
 * Holds the invite detail screen state as Compose-observable InviteDetailState and fills it from
 * the invite API. Creation runs loadInitialState, which fetches the invite and the first invitee
 * page together. loadMore then appends later pages, deduplicated by userId. Each update copies the
 * current state, so fields that are not named keep their values.
 */
package app.invite

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.PageMerger
import app.core.Result
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class InviteDetailViewModel(private val container: AppContainer) : ViewModel() {
    var state by mutableStateOf(InviteDetailState())
        private set

    init { loadInitialState() }

    // 与 state 的 setter 同名，换一个 JVM 名字
    @JvmName("applyState")
    private fun setState(newState: InviteDetailState) {
        state = newState
    }

    fun loadInitialState() {
        // Loading is set only while no invitees are shown, so a reload keeps the current list on
        // screen; any old error is cleared.
        setState(state.copy(loading = state.invitees.isEmpty(), error = null))
        viewModelScope.launch {
            // Invite details and the first invitee page are fetched in parallel
            val inviteDeferred = async { container.inviteApi.fetchMyInvite() }
            val pageDeferred = async { container.inviteApi.listInvitees(1) }
            val inviteResult = inviteDeferred.await()
            val pageResult = pageDeferred.await()
            // A failed invite fetch keeps the previous invite and shows no error; only the page
            // result decides between list and error.
            val inviteValue = (inviteResult as? Result.Ok)?.value ?: state.invite
            when (val result = pageResult) {
                is Result.Ok -> setState(state.copy(loading = false, invite = inviteValue, invitees = result.value.items, page = result.value.page, hasMore = result.value.hasMore))
                is Result.Err -> setState(
                    state.copy(loading = false, invite = inviteValue, error = ErrorMessages.toMessage(result.error))
                )
            }
        }
    }

    fun loadMore() {
        // Skips the call when no page is left, a page load is running, or the initial load is
        // still going.
        if (!state.hasMore || state.loadingMore || state.loading) return
        // Set before launching, so further calls are rejected until this load finishes.
        setState(state.copy(loadingMore = true))
        viewModelScope.launch {
            // Requests the page after the last loaded one: if page 2 is loaded, page 3 is
            // requested. On Err only the flag is reset, so loadMore can run again.
            when (val result = container.inviteApi.listInvitees(state.page + 1)) {
                is Result.Ok -> setState(
                    state.copy(
                        invitees = PageMerger.mergeUnique(state.invitees, result.value.items) { it.userId },
                        page = result.value.page,
                        hasMore = result.value.hasMore,
                        loadingMore = false
                    )
                )
                is Result.Err -> setState(state.copy(loadingMore = false))
            }
        }
    }
}
