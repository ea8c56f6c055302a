/*
 * Exposes the view model's login call as a () -> Unit callback.
 */
package app.nav

import app.login.BindPhoneViewModel

class LoginRef(private val viewModel: BindPhoneViewModel) : () -> Unit {
    override fun invoke() {
        login()
    }

    fun login() {
        viewModel.login()
    }
}
