/*
 * Draws a search page from a SearchState snapshot and passes every user action up through
 * callbacks, so it holds no state of its own. A search bar at the top sends keyword edits and
 * submissions up. Below it, a pull-to-refresh list shows one of two views. A blank keyword shows a
 * start hint and the search history. Any other keyword shows a category filter and a results area
 * that picks loading, error, empty or list, in that order.
 */
package app.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.components.ArticleCard
import app.ui.components.ErrorState
import app.ui.components.FilterRow
import app.ui.components.RefreshBox
import app.ui.components.SearchNavBar
import app.ui.components.SectionHeader
import app.ui.components.idOrPlaceholder
import app.ui.components.pageWidth

/**
 * The caller owns the state. Each callback must update the state it reads, or the UI will not
 * change.
 */
@Composable
fun SearchScreen(
    state: SearchState,
    onRefresh: () -> Unit,
    onKeywordChange: (String) -> Unit,
    onSelectCategory: (String?) -> Unit,
    onUseHistory: (String) -> Unit,
    onClearHistory: () -> Unit,
    onOpenArticle: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    val spacing = AppTheme.spacing
    Column(
        modifier = modifier.fillMaxSize().background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Submitting from the bar reuses onUseHistory, so a typed search and a tapped history
        // entry take the same path.
        SearchNavBar(
            keyword = state.keyword,
            placeholder = "搜索百科内容",
            onKeywordChange = onKeywordChange,
            onSubmit = onUseHistory,
            onBack = onBack,
        )
        // weight(1f) gives the refreshable list all the height left below the nav bar, so the list
        // scrolls inside the Column.
        RefreshBox(
            refreshing = state.refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.weight(1f)
        ) {
            LazyColumn(
                modifier = Modifier.pageWidth(),
                contentPadding = PaddingValues(horizontal = spacing.padX, vertical = spacing.contentTop),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // isBlank treats an empty or whitespace-only keyword as no search, which shows the
                // start view.
                if (state.keyword.isBlank()) {
                    item(content = SearchScreenSingletons.searchStartHintLambda)
                    // 搜索历史：点一条即按该词搜索
                    if (state.history.isNotEmpty()) {
                        item { SectionHeader("搜索历史", actionLabel = "清空", onActionClick = onClearHistory) }
                        // selectedIndex -1 leaves every chip unhighlighted. The tapped index maps
                        // back to the history string at that position.
                        item { FilterRow(options = state.history, selectedIndex = -1, onSelect = { onUseHistory(state.history[it]) }) }
                    }
                } else {
                    item {
                        Text("“${state.keyword}”的搜索结果", color = colors.textSecondary, style = AppTheme.typography.body, modifier = Modifier.padding(bottom = 12.dp))
                    }
                    item {
                        // 分类筛选，位置 0 为"全部"
                        val selectedIdx = state.categories.indexOfFirst { it.id == state.categoryId } + 1
                        // indexOfFirst returns -1 for a null or unknown categoryId, so +1 gives 0
                        // and selects "全部". A match at categories[1] gives 2. The onSelect
                        // callback reverses this by subtracting 1.
                        FilterRow(
                            options = listOf("全部") + state.categories.map { it.name },
                            selectedIndex = selectedIdx,
                            onSelect = { idx -> onSelectCategory(if (idx == 0) null else state.categories[idx - 1].id) }
                        )
                    }
                    when {
                        // Loading is checked first, so old errors or results stay hidden while a
                        // load runs. An error then outranks an empty result.
                        state.loading -> item(content = SearchScreenSingletons.fillerLambda)
                        state.error != null -> item { ErrorState(state.error, onRetry = onRefresh) }
                        state.results.isEmpty() -> item(content = SearchScreenSingletons.noResultsHintLambda)
                        else -> itemsIndexed(state.results, key = { i, entry -> idOrPlaceholder(entry.id, i) }) { _, entry ->
                            ArticleCard(entry, onClick = { onOpenArticle(entry.id) })
                        }
                    }
                    // This repeats the conditions of the else branch above, so the end-of-list
                    // footer appears only below a non-empty result list.
                    if (!state.loading && state.error == null && state.results.isNotEmpty()) {
                        item {
                            Text(
                                "已经到底了",
                                color = colors.textSecondary,
                                style = AppTheme.typography.body,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth().padding(top = 12.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}
