package app.nav

import app.checkin.CheckInViewModel

// ==================== Ref 类定义 ====================

class SignRef(
    private val viewModel: CheckInViewModel
) : () -> Unit {
    /**
     * Calls performSignIn on the check-in view model with no arguments.
     */
    override fun invoke() {
        viewModel.performSignIn()
    }
}
