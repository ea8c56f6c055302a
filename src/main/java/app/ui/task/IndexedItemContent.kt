/*
 * Wraps showEnrollmentCard for use inside a lazy list item and binds the card's id into its click
 * callback.
 */
package app.ui.task

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import app.api2.TaskService
import app.model.EnrollmentDetail

@Composable
fun LazyItemScope.EnrollmentCard(
    item: EnrollmentDetail,
    onClick: (String) -> Unit,
    onCancel: () -> Unit,
    service: TaskService,
    onEdit: () -> Unit
) {
    // Rebuilt only when onClick or item changes.
    val onItemClick = remember(onClick, item) { { onClick(item.id) } }
    showEnrollmentCard(item, onItemClick, onCancel, service, onEdit)
}
