/*
 * Wraps a view model as a no-argument callback that forwards to dismissEnrolledSheet.
 */
package app.nav

import app.ui.task.EnrollmentDetailViewModel

internal class DismissEnrolledSheetRef(private val viewModel: EnrollmentDetailViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.dismissEnrolledSheet()
    }
}
