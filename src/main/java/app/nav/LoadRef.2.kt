package app.nav

import app.checkin.CheckInViewModel

class LoadRef(
    private val viewModel: CheckInViewModel
) : () -> Unit {
    /**
     * Calls loadInitialData on the check-in view model.
     */
    override fun invoke() {
        viewModel.loadInitialData()
    }
}
