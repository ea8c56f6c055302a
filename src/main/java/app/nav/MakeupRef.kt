package app.nav

import app.checkin.CheckInViewModel

class MakeupRef(
    private val viewModel: CheckInViewModel
) : (String) -> Unit {
    /**
     * Passes the given string straight to makeUpCheckIn without checking it.
     */
    override fun invoke(categoryId: String) {
        viewModel.makeUpCheckIn(categoryId)
    }
}
