/*
 * Passes the given flag, as a (Boolean) -> Unit callback, to setUsePassword on the view model.
 */
package app.nav

import app.login.BindPhoneViewModel

class SwitchToPasswordRef(private val viewModel: BindPhoneViewModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        switchToPassword(value)
    }

    fun switchToPassword(value: Boolean) {
        viewModel.setUsePassword(value)
    }
}
