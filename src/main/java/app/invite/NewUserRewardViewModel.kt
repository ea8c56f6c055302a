/*
 * Builds the invite page state. The site name is read synchronously from the current plan, then
 * profile and invite info are fetched concurrently. Phone binding comes from the profile and is
 * merged with the invite result into InviteState. applyInvite submits the application and reloads
 * the page on success. On failure it marks whether a phone number is required, based on error
 * codes.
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
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/** 邀请页：并行查询邀请信息与手机号绑定状态，并提交申请。 */
class NewUserRewardViewModel(
    private val container: AppContainer
) : ViewModel() {
    var state by mutableStateOf(InviteState())
        private set

    init {
        load()
    }

    fun load() {
        // The site name is read before any network call, so it shows while the requests run. A
        // missing plan or platform becomes an empty string.
        val siteName = container.appRepository.currentPlan()
            ?.platform?.siteName

        state = state.copy(
            loading = true,
            siteName = siteName.orEmpty(),
            error = null
        )

        viewModelScope.launch {
            // Both requests start before either is awaited, so the total wait is roughly the
            // slower of the two.
            val profileDeferred = async {
                container.sessionManager.loadProfile()
            }

            val inviteDeferred = async {
                container.inviteApi.fetchMyInvite()
            }

            // The result can be true, false, or null when the profile failed. Both branches below
            // turn null into false.
            val phoneBound = when (val result = profileDeferred.await()) {
                is Result.Ok -> !result.value.phone.isNullOrBlank()
                is Result.Err -> null
            }

            when (val result = inviteDeferred.await()) {
                is Result.Ok -> {
                    state = state.copy(
                        invite = result.value,
                        loading = false,
                        phoneBound = phoneBound == true,
                        blocked = false
                    )
                }
                is Result.Err -> {
                    // Only code 80000 sets blocked. Other failures leave it false and just show
                    // the error text, keeping any earlier invite data.
                    val blocked = result.error.code == 80000
                    state = state.copy(
                        phoneBound = phoneBound == true,
                        loading = false,
                        blocked = blocked,
                        error = ErrorMessages.toMessage(result.error)
                    )
                }
            }
        }
    }

    fun applyInvite() {
        // Prevents a second submission while one is still running.
        if (state.applying) return

        state = state.copy(
            applying = true,
            message = null
        )

        viewModelScope.launch {
            when (val result = container.inviteApi.applyInvite()) {
                is Result.Ok -> {
                    state = state.copy(applying = false, message = null)
                    // A successful apply reloads the page, so invite data and phone state are
                    // fetched fresh, with loading shown again.
                    load()
                }
                is Result.Err -> {
                    // phoneRequired is reassigned on every failure, so any error code other than
                    // these two resets it to false.
                    val phoneRequired =
                        result.error.code == 10001 ||
                            result.error.code == 20008

                    state = state.copy(
                        applying = false,
                        phoneRequired = phoneRequired,
                        message = ErrorMessages.toMessage(result.error)
                    )
                }
            }
        }
    }
}
