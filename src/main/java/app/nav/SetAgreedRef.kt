/*
 * Passes the checked flag, as a (Boolean) -> Unit callback, on to the view model's setAgreed.
 */
package app.nav

import app.login.BindPhoneViewModel

class SetAgreedRef(private val viewModel: BindPhoneViewModel) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        setAgreed(checked)
    }

    fun setAgreed(checked: Boolean) {
        viewModel.setAgreed(checked)
    }
}
