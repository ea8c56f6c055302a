package app.nav

import app.checkin.CheckInViewModel

class ConsumeMessageRef(
    private val viewModel: CheckInViewModel
) : () -> Unit {
    /**
     * Calls clearMessage on the check-in view model.
     */
    override fun invoke() {
        viewModel.clearMessage()
    }
}
