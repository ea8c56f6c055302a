/*
 * Keeps one shared composable item lambda each for the search start hint, the loading filler and
 * the no-results hint.
 */
package app.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.components.EmptyState
import app.ui.components.LoadingState

object SearchScreenSingletons {
    // 搜索列表各状态项复用的 Composable lambda 单例
    val searchStartHintLambda: @Composable LazyItemScope.() -> Unit = {
        EmptyState("输入关键词开始搜索", message = "发现感兴趣的内容。")
    }
    /**
     * Shows the loading indicator, not empty content.
     */
    val fillerLambda: @Composable LazyItemScope.() -> Unit = { LoadingState() }
    val noResultsHintLambda: @Composable LazyItemScope.() -> Unit = {
        EmptyState("没有找到相关内容", message = "试试其他关键词。")
    }
}
