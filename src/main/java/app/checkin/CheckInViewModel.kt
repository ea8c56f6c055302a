/*
 * Holds the sign-in screen's data in one SignInState snapshot and runs its network actions through
 * container.signInService. Each public action sets a busy flag, launches a coroutine on
 * viewModelScope and writes the outcome back through update. fetchUserInfo is the shared refresh
 * path: it loads status and calendar together, then clears the loading and refreshing flags. A
 * null year and month in the state request the default month, and refreshCheckInStatus takes
 * currentYear and currentMonth from that response.
 */
package app.checkin

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.ErrorMessages
import app.core.AppContainer
import app.core.Result
import app.model.SignInCalendar
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class CheckInViewModel(
    private val container: AppContainer,
) : ViewModel() {
    /**
     * Compose state, so the UI observes each snapshot that update puts in place.
     */
    private val state = mutableStateOf(SignInState())

    val uiState: SignInState
        get() = state.value

    init {
        loadInitialData()
    }

    fun clearMessage() = update(uiState.copy(message = null))

    fun loadInitialData() {
        // The full-screen loading flag is set only when neither status nor calendar exists yet, so
        // a reload keeps shown data visible.
        update(uiState.copy(loading = uiState.status == null && uiState.calendar == null, error = null))
        viewModelScope.launch {
            fetchUserInfo()
        }
    }

    fun loadRewards() {
        // Prevents overlapping refreshes; fetchUserInfo clears refreshing once both requests
        // finish.
        if (uiState.refreshing) return
        update(uiState.copy(refreshing = true, error = null))
        viewModelScope.launch {
            fetchUserInfo()
        }
    }

    fun retryCalendar() {
        // A retry is ignored while a calendar request is already pending; applyResultToState
        // clears calendarLoading.
        if (uiState.calendarLoading) return
        update(uiState.copy(calendarLoading = true, calendarError = null))
        viewModelScope.launch {
            applyResultToState(refreshCheckInStatus())
        }
    }

    /**
     * Returns the fetched month without storing the calendar; callers pass the result to
     * applyResultToState.
     */
    private suspend fun refreshCheckInStatus(): Result<SignInCalendar> {
        var year = uiState.year
        var month = uiState.month
        var result = container.signInService.fetchCalendar(year, month)
        // A month switch during the fetch leaves this response for another month, so the newly
        // selected month is fetched instead.
        while (uiState.year != year || uiState.month != month) {
            year = uiState.year
            month = uiState.month
            result = container.signInService.fetchCalendar(year, month)
        }
        // Only the default (current) month tells which year and month are current.
        if (result is Result.Ok && year == null) {
            val calendar = result.value
            update(uiState.copy(currentYear = calendar.year, currentMonth = calendar.month))
        }
        return result
    }

    fun switchMonth(delta: Int) {
        // Month changes wait for any calendar load, sign-in or make-up to end, and are refused
        // while currentYear is 0.
        if (uiState.calendarLoading || uiState.signing || uiState.makingUpDate != null || uiState.currentYear == 0) return
        // Moving forward from the current month is refused.
        if (delta > 0 && uiState.isCurrentMonth) return
        val targetMonth = ButtonSize.shiftMonth(uiState.selectedYear, uiState.selectedMonth, delta)
        // A target equal to the current month is stored as null year and month, so the next fetch
        // is the default request. For example, going back one month and then forward again
        // restores the null request, and refreshCheckInStatus updates currentYear and currentMonth
        // again.
        val currentMonth = targetMonth.first == uiState.currentYear && targetMonth.second == uiState.currentMonth
        update(
            uiState.copy(
                calendar = null,
                year = if (currentMonth) null else targetMonth.first,
                month = if (currentMonth) null else targetMonth.second,
                calendarLoading = true,
                calendarError = null,
            ),
        )
        viewModelScope.launch {
            applyResultToState(refreshCheckInStatus())
        }
    }

    fun makeUpCheckIn(date: String) {
        // Only one make-up runs at a time; makingUpDate holds the date in progress until the
        // request ends.
        if (uiState.makingUpDate != null) return
        update(uiState.copy(makingUpDate = date))
        viewModelScope.launch {
            when (val result = container.signInService.makeUpSignIn(date)) {
                is Result.Ok -> {
                    // The text message is shown only when tryAddCredit returns false.
                    val imageShown = container.coinFeedback.tryAddCredit("补签成功", result.value.rewardCoin)
                    update(uiState.copy(makingUpDate = null, message = if (imageShown) null else "补签成功"))
                    fetchUserInfo()
                }
                is Result.Err -> update(uiState.copy(makingUpDate = null, message = ErrorMessages.toMessage(result.error)))
            }
        }
    }

    fun performSignIn() {
        if (uiState.signing) return
        update(uiState.copy(signing = true))
        viewModelScope.launch {
            when (val result = container.signInService.signIn()) {
                is Result.Ok -> {
                    // The message is dropped only when today was not already signed and
                    // tryAddCredit returned true; an already-signed result always shows its own
                    // text.
                    val imageShown = result.value.already || !container.coinFeedback.tryAddCredit("签到成功", result.value.rewardCoin)
                    update(uiState.copy(
                        signing = false,
                        message = when {
                            !imageShown -> null
                            result.value.already -> "今天已经签过啦"
                            else -> "签到成功"
                        },
                    ))
                    fetchUserInfo()
                }
                is Result.Err -> update(uiState.copy(signing = false, message = ErrorMessages.toMessage(result.error)))
            }
        }
    }

    /**
     * coroutineScope makes this return only after both parallel requests finish, so the flags
     * below are cleared last.
     */
    private suspend fun fetchUserInfo() {
        coroutineScope {
            val statusDeferred = async { container.signInService.querySignIn() }
            val calendarDeferred = async { refreshCheckInStatus() }
            val statusResult = statusDeferred.await()
            val calendarResult = calendarDeferred.await()
            // A status error takes precedence over a calendar error in the screen-level error.
            val error = if (statusResult is Result.Err) ErrorMessages.toMessage(statusResult.error) else null
            val calendarError = if (calendarResult is Result.Err) ErrorMessages.toMessage(calendarResult.error) else null
            applyResultToState(calendarResult)
            // If the status request fails, the previous status is kept.
            update(uiState.copy(
                loading = false,
                refreshing = false,
                status = if (statusResult is Result.Ok) statusResult.value else uiState.status,
                error = error ?: calendarError,
            ))
        }
    }

    /**
     * On failure the previous calendar stays and calendarError gets the message; on success
     * calendarError is cleared.
     */
    private fun applyResultToState(result: Result<SignInCalendar>) {
        val current = uiState
        update(current.copy(
            calendar = if (result is Result.Ok) result.value else uiState.calendar,
            calendarLoading = false,
            calendarError = (result as? Result.Err)?.let { ErrorMessages.toMessage(it.error) },
        ))
    }

    private fun update(newState: SignInState) {
        state.value = newState
    }
}
