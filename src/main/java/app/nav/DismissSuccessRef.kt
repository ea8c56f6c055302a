/*
 * Callback object that turns dismissing success into a reset() call on the view model.
 */
package app.nav

import app.login.BindPhoneViewModel

class DismissSuccessRef(private val viewModel: BindPhoneViewModel) : () -> Unit {
    override fun invoke() {
        dismissSuccess()
    }

    fun dismissSuccess() {
        viewModel.reset()
    }
}
