/*
 * Renders the precomputed task row at a lazy-list index, with each card in an equally weighted box
 * and its click action remembered per callback and task.
 */
package app.ui.task

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.model.TaskItem
import app.theme.AppTheme

/**
 * Item content of the task grid: lays out one row of task cards with equal weight,
 * padding a lone card with a spacer when rows hold more than one card.
 */
class TaskRowItemContent(
    private val rows: List<List<TaskItem>>,
    private val maxPerRow: Int,
    private val onSelect: (TaskItem) -> Unit,
    private val onLongClick: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within rows, and rows are grouped before this class receives them.
        val rowItems = rows[index]
        val gap = AppTheme.spacing.cardGap
        Row(
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top,
        ) {
            rowItems.forEach { task ->
                Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    // Compact is true whenever rows can hold two or more cards, even for a lone
                    // card.
                    taskCard(
                        item = task,
                        compact = maxPerRow > 1,
                        onClick = remember(onSelect, task) { SelectItemAction(onSelect, task) },
                        onLongClick = onLongClick,
                    )
                }
            }
            // Example: with maxPerRow 3, a lone card and the spacer each take half the width,
            // while two cards get no spacer.
            if (rowItems.size == 1 && maxPerRow > 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
