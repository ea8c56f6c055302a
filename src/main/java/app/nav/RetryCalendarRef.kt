/*
 * No-argument callback asking the check-in view model to retry the calendar.
 */
package app.nav

import app.checkin.CheckInViewModel

class RetryCalendarRef(
    private val viewModel: CheckInViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.retryCalendar()
    }
}
