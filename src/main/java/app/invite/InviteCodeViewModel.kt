/*
 * Drives a screen where a new user sees their reward info from the profile and claims it with a
 * six-digit invite code. Every change replaces the single Compose state with a modified copy.
 * refresh runs once at construction and can be called again later. The claim path is
 * onCodeChanged, then showConfirm to open the confirmation, then submitInviteCode. Only
 * submitInviteCode sends the request, and its coroutine writes the result back into the same
 * state.
 */
package app.invite

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import kotlinx.coroutines.launch

/** 新人奖励：加载奖励信息，输入 6 位邀请码领取。 */
class InviteCodeViewModel(private val container: AppContainer) :
    ViewModel() {
    /**
     * Only this class writes the state. Each update is a new copy, so Compose sees the change and
     * recomposes.
     */
    var state by mutableStateOf(NewUserRewardState())
        private set

    init {
        refresh()
    }

    /** 加载后端资料（newUserReward）。 */
    fun refresh() {
        // The previous error is cleared before loading, so a retry does not keep showing an old
        // message while it waits.
        state = state.copy(loading = true, error = null)

        viewModelScope.launch {
            when (
                val result = container.sessionManager.loadProfile()
            ) {
                is Result.Ok -> {
                    state = state.copy(
                        loading = false,
                        reward = result.value.newUserReward,
                        error = null
                    )
                }
                is Result.Err -> {
                    // On failure only loading and error change, so any reward from an earlier load
                    // stays visible.
                    state = state.copy(
                        loading = false,
                        error = ErrorMessages.toMessage(result.error)
                    )
                }
            }
        }
    }

    fun onCodeChanged(value: String) {
        // Non-digits are dropped before truncating. For example, "12-34 567" becomes "1234567" and
        // then "123456".
        val digits = value.filter { it.isDigit() }

        state = state.copy(
            code = digits.take(6),
            message = null
        )
    }

    /**
     * This is step one of the claim. It opens the confirmation only for a full code when no claim
     * is running.
     */
    fun showConfirm() {
        if (state.claiming) return

        if (state.code.length != 6) {
            state = state.copy(message = "请输入 6 位邀请码")
            return
        }

        state = state.copy(
            confirmClaim = true,
            message = null
        )
    }

    fun cancelConfirm() {
        state = state.copy(confirmClaim = false)
    }

    fun submitInviteCode() {
        val code = state.code

        // This is checked again because submit can be reached without showConfirm. In either
        // rejected case the confirmation is closed.
        if (code.length != 6 || state.claiming) {
            state = state.copy(
                confirmClaim = false,
                message = "请输入 6 位邀请码"
            )
            return
        }

        // claiming is set before the launch, so a repeated tap meets the guard above.
        state = state.copy(
            claiming = true,
            confirmClaim = false,
            message = null
        )

        // code was captured before the launch, so edits made during the request do not change what
        // is sent.
        viewModelScope.launch {
            when (
                val result = container.inviteApi.bindInviteCode(code)
            ) {
                is Result.Ok -> {
                    val credited = result.value.newUserRewardAmount

                    state = state.copy(
                        claiming = false,
                        credited = credited,
                        code = ""
                    )

                    // The image cache is refreshed only when a positive amount was credited. A
                    // zero credit still clears the code.
                    if (credited > 0) {
                        container.imageCache.refresh()
                    }
                }
                is Result.Err -> {
                    state = state.copy(
                        claiming = false,
                        message = ErrorMessages.toMessage(result.error)
                    )
                }
            }
        }
    }

    /**
     * Lets the UI dismiss a message after showing it.
     */
    fun clearMessage() {
        state = state.copy(message = null)
    }
}
