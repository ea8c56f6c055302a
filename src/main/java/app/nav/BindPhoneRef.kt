/*
 * Exposes the view model's bindPhone call as a () -> Unit callback.
 */
package app.nav

import app.login.BindPhoneViewModel

class BindPhoneRef(private val viewModel: BindPhoneViewModel) : () -> Unit {
    override fun invoke() {
        bindPhone()
    }

    fun bindPhone() {
        viewModel.bindPhone()
    }
}
