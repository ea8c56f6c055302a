/*
 * Draws a section header with fixed label texts in a lazy list. Its action label calls the
 * supplied callback.
 */
package app.main

import app.ui.components.SectionHeader
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
internal class LatestMessageHeader(
    private val onAction: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        SectionHeader(
            label = "最新消息",
            actionLabel = "查看全部",
            onActionClick = onAction,
        )
    }
}
