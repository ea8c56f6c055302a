/*
 * Immutable snapshot of a sign-in screen: status, one month's calendar, loading, signing and
 * make-up flags, and messages, where an unset year or month falls back to the current one.
 */
package app.checkin

import app.model.SignInCalendar
import app.model.SignInStatus

data class SignInState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val status: SignInStatus? = null,
    val calendar: SignInCalendar? = null,
    val year: Int? = null,
    val month: Int? = null,
    val currentYear: Int = 0,
    val currentMonth: Int = 0,
    val calendarLoading: Boolean = false,
    val calendarError: String? = null,
    val signing: Boolean = false,
    val makingUpDate: String? = null,
    val error: String? = null,
    val message: String? = null
) {
    /**
     * A null year alone counts as current; otherwise both must match, so a set year with a null
     * month is never current.
     */
    val isCurrentMonth: Boolean
        get() = year == null || (year == currentYear && month == currentMonth)

    val selectedYear: Int get() = year ?: currentYear
    val selectedMonth: Int get() = month ?: currentMonth
}
