/*
 * Forwards each password edit, as a (String) -> Unit callback, to setPassword on the view model.
 */
package app.nav

import app.login.BindPhoneViewModel

class OnPasswordChangeRef(private val viewModel: BindPhoneViewModel) : (String) -> Unit {
    override fun invoke(password: String) {
        onPasswordChange(password)
    }

    fun onPasswordChange(password: String) {
        viewModel.setPassword(password)
    }
}
