/*
 * Exposes sendVerificationCode on the view model as a no-argument callback.
 */
package app.nav

import app.login.BindPhoneViewModel

class SendSmsRef(private val viewModel: BindPhoneViewModel) : () -> Unit {
    override fun invoke() {
        sendSms()
    }

    fun sendSms() {
        viewModel.sendVerificationCode()
    }
}
