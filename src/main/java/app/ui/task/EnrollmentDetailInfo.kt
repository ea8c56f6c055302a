/*
 * Renders labelled rows for an enrollment's timestamps, credited reward and, when present,
 * rejection reason, all drawn from the EnrollmentDetail receiver.
 */
package app.ui.task

import androidx.compose.runtime.Composable
import app.model.EnrollmentDetail
import app.ui.components.KeyValueRow
import app.ui.components.formatAmount

// ---------------------------------------------------------------------------
// Enrollment info section (enroll time, deadline, rewarded, reject reason)
// ---------------------------------------------------------------------------

@Composable
fun EnrollmentDetail.EnrollmentDetailInfo() {
    KeyValueRow("报名时间", formatText(createdAt))
    KeyValueRow("执行截止", formatText(executeDeadline))
    // A null rewardedAmount is shown as 0.
    KeyValueRow("已到账", "${formatAmount(rewardedAmount ?: 0)} 金豆")
    // Blank or null reasons become null, so the row is skipped.
    val reason = rejectReason?.takeIf { it.isNotBlank() }
    if (reason != null) {
        KeyValueRow("未通过原因", reason)
    }
}
