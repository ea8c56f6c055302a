/*
 * Renders one tappable list row for the user's sign-ups ("我的报名"), subtitled with execution records
 * and acceptance progress, and passes taps to the supplied onClick.
 */
package app.ui.task

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.components.AppIcons
import app.ui.components.AppListRow

class ReportButtonItem(
    private val onClick: () -> Unit,
) {
    @Composable
    fun renderButton(
        item: LazyItemScope,
    ) {
        AppListRow(
            label = "我的报名",
            icon = AppIcons.Checklist,
            subtitle = "执行记录与验收进度",
            onClick = onClick,
        )
    }
}
