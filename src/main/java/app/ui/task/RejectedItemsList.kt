/*
 * Lays out an enrollment's receipts in order and passes each row the same rejected flag, derived
 * from the detail's status.
 */
package app.ui.task

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.model.EnrollmentDetail
import app.model.EnrollmentReceipt
import app.theme.AppDimens
import app.ui.components.AppDivider

// Receipt rows separated by dividers; rows are flagged when the enrollment was rejected.
@Composable
fun RejectedItemsList(items: List<EnrollmentReceipt>, detail: EnrollmentDetail) {
    items.forEachIndexed { index, receipt ->
        ShowReceiptRow(receipt, detail.status == "REJECTED")
        // Adds spacing and a divider only between rows, so three receipts get two dividers and an
        // empty list draws nothing.
        if (index != items.lastIndex) {
            Spacer(Modifier.height(AppDimens.spaceMd))
            AppDivider()
            Spacer(Modifier.height(AppDimens.spaceMd))
        }
    }
}
