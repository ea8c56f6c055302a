/*
 * Forwards each phone edit, as a (String) -> Unit callback, to the view model's setPhone.
 */
package app.nav

import app.login.BindPhoneViewModel

class OnPhoneChangeRef(private val viewModel: BindPhoneViewModel) : (String) -> Unit {
    override fun invoke(phone: String) {
        onPhoneChange(phone)
    }

    fun onPhoneChange(phone: String) {
        viewModel.setPhone(phone)
    }
}
