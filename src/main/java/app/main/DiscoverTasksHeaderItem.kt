/*
 * Draws the tasks section header as a lazy list item with fixed literal label and action text,
 * passing action clicks to onMoreClick.
 */
package app.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.components.SectionHeader

internal class DiscoverTasksHeaderItem(
    private val onMoreClick: () -> Unit,
) {
    @Composable
    fun LazyItemScope.renderTasksHeader() {
        SectionHeader(
            label = "\u7cbe\u9009\u4efb\u52a1",
            actionLabel = "\u67e5\u770b\u5168\u90e8",
            onActionClick = onMoreClick,
        )
    }
}
