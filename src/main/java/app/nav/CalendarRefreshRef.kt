package app.nav

import app.checkin.CheckInViewModel

/**
 * Calls loadRewards on the check-in view model.
 */
class CalendarRefreshRef(
    private val viewModel: CheckInViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.loadRewards()
    }
}
