/*
 * Wraps a view model as a no-argument callback that forwards to consumeMessage.
 */
package app.nav

import app.ui.task.EnrollmentDetailViewModel

internal class ConsumeMessageRef(private val viewModel: EnrollmentDetailViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.consumeMessage()
    }
}
