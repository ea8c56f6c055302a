/*
 * Renders the shop search page from a ShopSearchState: a search nav bar over a two-column lazy
 * grid whose items are chosen from the state on every recomposition. Before the first search, the
 * grid shows a start hint, search history and categories. Afterwards, it shows a summary plus
 * exactly one of loading, error, empty hint or product cards. The screen keeps no search data of
 * its own, only the grid scroll state, and reports every user action through its callbacks.
 */
package app.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.model.TextSection
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.ErrorState
import app.ui.components.FilterRow
import app.ui.components.pageWidth
import app.ui.components.LoadingState
import app.ui.components.SearchNavBar
import app.ui.components.SectionHeader
import app.ui.locals.LocalAppUiConfig

// total and isFinished are accepted but not displayed yet
@Composable
private fun ResultSummary(
    keyword: String,
    total: Int,
    isFinished: Boolean,
) {
    // Only the keyword appears, wrapped in typographic double quotes; an empty keyword still
    // produces the line with empty quotes.
    Text(
        text = "\u201c$keyword\u201d的搜索结果",
        color = AppTheme.colors.textSecondary,
        style = AppTheme.typography.body,
    )
}

@Composable
fun ShopSearchScreen(
    state: ShopSearchState,
    onKeywordChange: (String) -> Unit,
    onSubmit: (String) -> Unit,
    onClearHistory: () -> Unit,
    onOpenCategory: (String) -> Unit,
    onOpenProduct: (String) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    // The grid state is remembered across recompositions, so the same scroll state carries over
    // when the grid switches from the start content to results.
    val gridState = rememberLazyGridState()
    
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        val config = LocalAppUiConfig.current
        SearchNavBar(
            keyword = state.keyword,
            placeholder = config.getText(TextSection.SHOP, "search_placeholder", "搜索商品"),
            onKeywordChange = onKeywordChange,
            onSubmit = onSubmit,
            onBack = onBack,
        )
        
        val dimens = AppTheme.spacing
        
        // pageWidth caps the grid width and the parent Column centres it horizontally, so on wide
        // screens the two columns sit in the middle. The cardGap spacing applies both between
        // columns and between rows.
        LazyVerticalGrid(
            modifier = Modifier.pageWidth().fillMaxSize(),
            state = gridState,
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(
                start = dimens.padX,
                end = dimens.padX,
                top = dimens.contentTop,
                bottom = AppDimens.pageBottom
            ),
            verticalArrangement = Arrangement.spacedBy(dimens.cardGap),
            horizontalArrangement = Arrangement.spacedBy(dimens.cardGap)
        ) {
            // Before the first search, only the start state fills the grid, and the loading, error
            // and results branches are never reached.
            if (!state.searched) {
                // Full-row items span both of the two fixed columns; only product cards take a
                // single cell.
                item(span = { GridItemSpan(maxLineSpan) }, key = "search-start") {
                    searchStartHintLambda()
                }
                // 搜索历史：点一条即按该词搜索
                if (state.history.isNotEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) { SectionHeader("搜索历史", actionLabel = "清空", onActionClick = onClearHistory) }
                    // selectedIndex -1 leaves every chip unselected. onSelect gets an index into
                    // the same history list, so tapping the second chip submits state.history[1].
                    item(span = { GridItemSpan(maxLineSpan) }) { FilterRow(options = state.history, selectedIndex = -1, onSelect = { onSubmit(state.history[it]) }) }
                }
                // 商品分类：点一个即回到商城并选中它
                if (state.categories.isNotEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) { SectionHeader("商品分类") }
                    // Display names are mapped from state.categories in order, so an index chosen
                    // in the row points at the same category whose id is passed to onOpenCategory.
                    item(span = { GridItemSpan(maxLineSpan) }) { FilterRow(options = state.categories.map { it.name }, selectedIndex = -1, onSelect = { onOpenCategory(state.categories[it].id) }) }
                }
            } else {
                // The summary is shown while loading and after success, but is dropped once an
                // error is set.
                if (state.error == null) {
                    item(span = { GridItemSpan(maxLineSpan) }, key = "summary") {
                        // isFinished is derived as the inverse of loading, so while a request runs
                        // the summary is built with isFinished false.
                        ResultSummary(
                            keyword = state.keyword,
                            total = state.total,
                            isFinished = !state.loading
                        )
                    }
                }
                
                // Loading takes precedence over error and results, so stale results or an old
                // error stay hidden until the current request settles.
                if (state.loading) {
                    item(span = { GridItemSpan(maxLineSpan) }, key = "loading") {
                        LoadingState()
                    }
                } else if (state.error != null) {
                    item(span = { GridItemSpan(maxLineSpan) }, key = "error") {
                        // Retry resubmits state.keyword, which is the text currently in the search
                        // bar, so any edits made after the failed search are what gets searched
                        // again.
                        ErrorState(
                            message = state.error,
                            onRetry = { onSubmit(state.keyword) }
                        )
                    }
                } else if (state.results.isEmpty()) {
                    // The empty hint appears only after a search has finished without error and
                    // returned no results.
                    item(span = { GridItemSpan(maxLineSpan) }, key = "empty") {
                        noResultsHintLambda()
                    }
                } else {
                    // The key includes the index as well as the id, so a result list that repeats
                    // a product id still yields unique grid keys; the lazy grid rejects duplicate
                    // keys.
                    state.results.forEachIndexed { index, product ->
                        item(key = "product-${product.id}-$index") {
                            // Clicking a card passes just the product id, not its index, to
                            // onOpenProduct.
                            ShopProductCard(
                                product = product,
                                onClick = { onOpenProduct(product.id) },
                            )
                        }
                    }
                }
            }
        }
    }
}
