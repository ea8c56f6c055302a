/*
 * Holds one shared lazy-list item lambda that always draws the same fixed notice bar, so every
 * call site reuses this single stored function instance.
 */
package app.ui.task

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.components.NoticeBar

internal object TaskListSingletons {
    val itemContent: @Composable LazyItemScope.() -> Unit = @Composable {
        TaskListItemContent.renderItem(this)
    }

    private object TaskListItemContent {
        @Composable
        fun renderItem(scope: LazyItemScope) {
            NoticeBar(text = "三方任务需材料审核与合作方回执均通过后发奖。奖励以实际到账为准。")
        }
    }
}
