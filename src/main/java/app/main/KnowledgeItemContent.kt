/*
 * Shows one task item as a task card in a lazy list. Tapping the card reports the item's id, and
 * the progress action calls a separate callback.
 */
package app.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.model.TaskItem
import app.ui.task.TaskCard

internal class KnowledgeItemContent(
    private val item: TaskItem,
    private val onItemClick: (String) -> Unit,
    private val onActionClick: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        TaskCard(
            task = item,
            onClick = { onItemClick(item.id) },
            onOpenProgress = onActionClick,
        )
    }
}
