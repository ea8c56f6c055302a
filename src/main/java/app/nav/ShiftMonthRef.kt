package app.nav

import app.checkin.CheckInViewModel

class ShiftMonthRef(
    private val viewModel: CheckInViewModel
) : (Int) -> Unit {
    /**
     * The offset is passed to switchMonth as is, whether positive, negative or zero.
     */
    override fun invoke(offset: Int) {
        viewModel.switchMonth(offset)
    }
}
