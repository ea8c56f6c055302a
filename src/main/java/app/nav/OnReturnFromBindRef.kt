/*
 * Wraps a view model as a no-argument callback that forwards to onBindWallDismissed.
 */
package app.nav

import app.ui.task.EnrollmentDetailViewModel

internal class OnReturnFromBindRef(private val viewModel: EnrollmentDetailViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.onBindWallDismissed()
    }
}
