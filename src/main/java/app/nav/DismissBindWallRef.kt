/*
 * Wraps a view model as a no-argument callback that forwards to dismissBindWall.
 */
package app.nav

import app.ui.task.EnrollmentDetailViewModel

internal class DismissBindWallRef(private val viewModel: EnrollmentDetailViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.dismissBindWall()
    }
}
