/*
 * Forwards each verification code edit, as a (String) -> Unit callback, to setCode on the view
 * model.
 */
package app.nav

import app.login.BindPhoneViewModel

class OnSmsCodeChangeRef(private val viewModel: BindPhoneViewModel) : (String) -> Unit {
    override fun invoke(code: String) {
        onSmsCodeChange(code)
    }

    fun onSmsCodeChange(code: String) {
        viewModel.setCode(code)
    }
}
