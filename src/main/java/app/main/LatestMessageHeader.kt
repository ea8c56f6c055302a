package app.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.components.CardComponents

/**
 * Fixed-text header for the latest-messages section with a "view all" action.
 */
internal class LatestMessageHeader(
    private val onAction: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        CardComponents.SectionHeader(
            title = "最新消息",
            actionText = "查看全部",
            onAction = onAction,
        )
    }
}
