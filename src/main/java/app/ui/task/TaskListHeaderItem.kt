/*
 * Renders the task list header: a bold 21sp headline above a smaller secondary line. The wording
 * of that second line depends on whether third-party tasks are present.
 */
package app.ui.task

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.FeatureType
import app.theme.AppColors
import app.theme.AppTheme

class TaskListHeaderItem(
    private val colors: AppColors,
    private val state: TaskListState,
) {
    @Composable
    fun renderItem(
        item: LazyItemScope,
    ) {
        Column {
            // The colors come from the AppColors passed to the constructor. The sizes override the
            // theme's h1 and bodyCopy styles rather than defining new styles.
            Text(
                text = "日常积累，从这里开始",
                modifier = Modifier.padding(vertical = 8.dp),
                style =
                    AppTheme.typography.h1.copy(
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Bold,
                    ),
                color = colors.textPrimary,
            )
            // The subtitle mentions completing third-party tasks as required only when
            // FeatureType.Task is in flags and tasks is non-empty. Otherwise a generic line is
            // shown, so an empty task list never mentions third-party tasks.
            val subtitle =
                if (state.flags.contains(FeatureType.Task) && state.tasks.isNotEmpty()) {
                    "系统任务轻松参与，三方任务按要求完成。"
                } else {
                    "系统任务轻松参与，日常积累从这里开始。"
                }
            Text(
                text = subtitle,
                style =
                    AppTheme.typography.bodyCopy.copy(
                        fontSize = 13.sp,
                        lineHeight = 22.1.sp,
                    ),
                color = colors.textSecondary,
            )
        }
    }
}
