/*
 * Adds one empty-state list item whose title depends on whether state.items is empty and whose
 * action calls onGoToTasks.
 */
package app.ui.task

import app.ui.components.EmptyState

fun androidx.compose.foundation.lazy.LazyListScope.EmptyStateItem(
    state: EnrollmentsState,
    onGoToTasks: () -> Unit
) {
    item {
        EmptyState(
            title = if (state.items.isEmpty()) "还没有报名任何任务" else "这个分组下还没有记录",
            message = "去任务中心看看有哪些能赚金豆的任务",
            actionLabel = "去任务中心",
            onAction = onGoToTasks
        )
    }
}
