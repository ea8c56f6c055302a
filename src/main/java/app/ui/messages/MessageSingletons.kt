/*
 * Holds one empty-state composable lambda for lazy lists, created once with the object and reused
 * by every caller.
 */
package app.ui.messages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.components.EmptyState

internal object MessageSingletons {
    val emptyStateLambda: @Composable LazyItemScope.() -> Unit = {
        EmptyState(
            title = "暂时没有消息",
            message = "活动公告与奖励通知会出现在这里",
        )
    }
}
