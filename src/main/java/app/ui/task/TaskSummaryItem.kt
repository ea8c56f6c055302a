/*
 * Renders the list footer by passing the state's isLoadingMore and hasMore to listFooterEntry, so
 * the footer reflects the paging status.
 */
package app.ui.task

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class TaskSummaryItem(
    private val state: TaskListState,
) {
    @Composable
    fun renderSummary(
        item: LazyItemScope,
    ) {
        listFooterEntry(isLoadingMore = state.isLoadingMore, hasMore = state.hasMore)
    }
}
