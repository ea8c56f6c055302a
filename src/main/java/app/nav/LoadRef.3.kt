/*
 * Wraps a view model as a no-argument callback that calls load.
 */
package app.nav

import app.ui.task.EnrollmentDetailViewModel

internal class LoadRef(private val viewModel: EnrollmentDetailViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.load()
    }
}
