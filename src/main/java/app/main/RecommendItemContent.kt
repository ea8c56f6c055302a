/*
 * Shows one content message as a list row with a bell icon, its title and its publish time
 * formatted by DateFormats.formatMonthDay. Tapping the row reports the message id.
 */
package app.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.model.ContentMessage
import app.ui.components.AppIcons
import app.ui.components.AppListRow
import dates.DateFormats

internal class RecommendItemContent(
    private val item: ContentMessage,
    private val onItemClick: (String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        AppListRow(
            label = item.title,
            icon = AppIcons.Bell,
            value = DateFormats.formatMonthDay(item.publishedAt),
            onClick = { onItemClick(item.id) },
        )
    }
}
