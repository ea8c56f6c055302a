/*
 * Holds grid-item content for shop search: a loading indicator, a no-results hint and a prompt
 * shown before searching.
 */
package app.ui.shop

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import app.ui.components.EmptyState
import app.ui.components.LoadingState

private val fillerLambda: @Composable (LazyGridItemScope.() -> Unit) =
    {
        LoadingState()
    }


/**
 * Passes its hint as EmptyState's message argument, whereas the shop screens file passes
 * description.
 */
internal val noResultsHintLambda: @Composable (LazyGridItemScope.() -> Unit) =
    {
        EmptyState(
            title = "没有找到相关商品",
            message = "换个关键词，或点上面的分类逛逛",
        )
    }


internal val searchStartHintLambda: @Composable (LazyGridItemScope.() -> Unit) =
    {
        EmptyState(
            title = "输入关键词开始搜索",
            message = "发现感兴趣的内容。",
        )
    }
