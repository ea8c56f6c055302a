/*
 * Wraps a view model as a no-argument callback that calls submit.
 */
package app.nav

import app.ui.task.EnrollmentDetailViewModel

internal class EnrollRef(private val viewModel: EnrollmentDetailViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.submit()
    }
}
