/*
 * Adapts the view model's consumeMessage call into a no-argument function that can serve as a
 * callback.
 */
package app.nav

import app.login.BindPhoneViewModel

class ConsumeMessageRef(private val viewModel: BindPhoneViewModel) : () -> Unit {
    override fun invoke() {
        consumeMessage()
    }

    fun consumeMessage() {
        viewModel.consumeMessage()
    }
}
