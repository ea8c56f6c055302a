/*
 * Renders a paged, pull-to-refresh article list: a nav bar with a search action sits above a
 * refresh container whose body switches between a loading placeholder list, a full-screen error
 * and the content list. All content comes from HomeState, and user actions go upward through the
 * callback parameters, so the screen keeps only its own scroll state. Scroll position drives
 * paging: a derived flag turns true near the end of the list, and a collector calls onLoadMore
 * each time it changes from false to true. A pending message in the state is shown once and then
 * consumed.
 */
package app.search2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.model.AppText
import app.model.TextSection

import app.theme.AppDimens
import app.theme.AppTheme

import app.ui.components.AppIconButton
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ArticleCard
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.FilterRow
import app.ui.components.HouseAdCard
import app.ui.components.HouseAdItem
import app.ui.components.LocalAppMessage
import app.ui.components.OfflineBanner
import app.ui.components.RefreshBox
import app.ui.components.idOrPlaceholder
import app.ui.components.pageWidth

import app.ui.locals.LocalIsOnline
import app.ui.locals.LocalAppUiConfig

import kotlinx.coroutines.flow.distinctUntilChanged

/** Home screen composable. */
@Composable
fun HomeScreen(
    state: HomeState,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onSelectCategory: (String?) -> Unit,
    onOpenArticle: (String) -> Unit,
    onOpenWallet: () -> Unit,
    onOpenSearch: () -> Unit,
    onOpenHouseAd: (HouseAdItem) -> Unit,
    onBack: (() -> Unit)?,
    onConsumeMessage: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the content list uses listState. While the screen is loading or showing the error
    // screen, no list reports to it, so totalItemsCount stays 0 and paging never triggers.
    val listState = rememberLazyListState()
    val uiConfig = LocalAppUiConfig.current
    // The column count comes from page config and is clamped to at least 1 before the entries are
    // chunked into rows.
    val columns = uiConfig.getPageConfig(AppText.Encyclopedia).listColumns
    val appMessage = LocalAppMessage.current
    val isOnline = LocalIsOnline.current
    val colors = AppTheme.colors
    // True once the last visible item is within three items of the end.
    val shouldLoadMore by remember {
        derivedStateOf {
            // The total counts every LazyColumn item, including the banner, intro, filter, ad and
            // footer, not just entries. With 20 items and a last visible index of 17, the check 17
            // >= 17 is true. An empty list gives false.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val total = listState.layoutInfo.totalItemsCount
            total > 0 && lastVisible >= total - 3
        }
    }
    // distinctUntilChanged makes onLoadMore fire only on the change to true. Staying near the end
    // does not repeat the call. The flag must fall back to false, for example after new entries
    // lengthen the list, before it can fire again.
    LaunchedEffect(listState) {
        snapshotFlow { shouldLoadMore }
            .distinctUntilChanged()
            .collect { if (it) onLoadMore() }
    }
    Column(
        modifier = modifier.fillMaxSize().background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppNavBar(
            title = uiConfig.getText(TextSection.ENCYCLOPEDIA, "title", "百科知识"),
            onBackClick = onBack,
            actions = {
                AppIconButton(
                    icon = AppIcons.Search,
                    contentDescription = "搜索百科知识",
                    onClick = onOpenSearch
                )
            }
        )

        RefreshBox(
            refreshing = state.refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.weight(1f).fillMaxWidth()
        ) {
            // Loading takes precedence over errors. An error replaces the list only when there are
            // no entries. With entries present, the error shows as a banner above them.
            when {
                state.loading -> LazyColumn(
                    modifier = Modifier.pageWidth(),
                    contentPadding = listPadding(),
                ) { item(content = HomeComposables.itemContent) }
                state.error != null && state.entries.isEmpty() -> ErrorState(
                    message = state.error, onRetry = onRefresh,
                    modifier = Modifier.fillMaxSize()
                )
                else -> LazyColumn(
                    modifier = Modifier.pageWidth(),
                    state = listState,
                    contentPadding = listPadding(),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap)
                ) {
                    // The stale-data banner appears only when there is an error and LocalIsOnline
                    // reports true.
                    if (state.error != null && isOnline) {
                        item(key = "stale") { OfflineBanner(onRetry = onRefresh, message = state.error) }
                    }
                    item {
                        // 双行 intro 文案。
                        Text(
                            "读一点新知，\n发现日常的另一面。",
                            color = colors.textSecondary,
                            style = AppTheme.typography.bodyCopy
                        )
                    }
                    item {
                        val categoryOptions = listOf("全部") + state.categories.map { it.name }
                        // Option 0 is the "全部" entry, so a category at position 2 maps to option
                        // 3. A null or unknown selectedCategoryId finds no match (-1) and selects
                        // option 0. onSelect reverses this, sending null for option 0 and
                        // categories[idx - 1].id otherwise.
                        val selectedIdx = state.categories.indexOfFirst { it.id == state.selectedCategoryId }.let { if (it < 0) 0 else it + 1 }
                        FilterRow(
                            options = categoryOptions,
                            selectedIndex = selectedIdx,
                            onSelect = { idx -> onSelectCategory(if (idx == 0) null else state.categories[idx - 1].id) }
                        )
                    }
                    // 有信息流广告位时插入一张站内推广卡片
                    if (state.nativeSlots.isNotEmpty()) {
                        // The ad card is added only when nativeSlots is non-empty. Its fixed key
                        // keeps it stable as rows are appended.
                        item(key = "house-ad") { HouseAdCard(onClick = onOpenHouseAd) }
                    }
                    if (state.entries.isEmpty()) {
                        item {
                            EmptyState(
                                title = uiConfig.getText(TextSection.ENCYCLOPEDIA, "empty_title", "这个分类还没有内容"),
                                message = uiConfig.getText(TextSection.ENCYCLOPEDIA, "empty_hint", "换个分类，或看看全部分类"),
                                actionLabel = "浏览全部分类", onAction = onOpenSearch
                            )
                        }
                    }
                    // Each row holds up to `columns` indexed entries.
                    val rows = state.entries.withIndex().chunked(columns.coerceAtLeast(1))
                    // withIndex keeps each entry's original position through chunking. For
                    // example, 5 entries in 2 columns give rows [0,1], [2,3], [4]. chunked never
                    // yields an empty row, so row.first() always has an entry to key the row by,
                    // passed to idOrPlaceholder together with the row index.
                    itemsIndexed(
                        items = rows,
                        key = { index, row -> idOrPlaceholder(row.first().value.id, index) },
                        contentType = { _, _ -> null }
                    ) { _, row ->
                        Column {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap),
                                verticalAlignment = Alignment.Top
                            ) {
                                row.forEach { indexed ->
                                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                                        ArticleCard(
                                            entry = indexed.value,
                                            onClick = { onOpenArticle(indexed.value.id) },
                                            stacked = false
                                        )
                                    }
                                }
                                // Single-column mode places each card full width;
                                // padding column keeps card widths even.
                                if (columns > 1 && row.size < columns) {
                                    // The spacer fills the missing slots in a short last row. With
                                    // 3 columns and 1 card, it takes weight 2, so the card stays
                                    // one third wide like the cards in full rows.
                                    Spacer(Modifier.weight((columns - row.size).toFloat()))
                                }
                            }
                        }
                    }
                    // The footer is always the last item, so it counts toward the total used by
                    // the load-more check.
                    item { ListFooter(state.loadingMore, state.hasMore, state.total) }
                }
            }
        }
    }
    // The effect is keyed on the message value, so each distinct message is shown once and then
    // cleared through onConsumeMessage. Once cleared, the effect leaves composition, so the same
    // text arriving again is shown again.
    state.message?.let { msg ->
        LaunchedEffect(msg) { appMessage.show(msg); onConsumeMessage() }
    }
}

/**
 * Both the placeholder list and the content list use this padding, so switching between them keeps
 * the content aligned.
 */
@Composable
private fun listPadding(): PaddingValues = PaddingValues(
    start = AppTheme.spacing.padX,
    top = AppTheme.spacing.contentTop,
    end = AppTheme.spacing.padX,
    bottom = AppDimens.pageBottom
)

@Composable
private fun ListFooter(loading: Boolean, hasMore: Boolean, total: Int) {
    val colors = AppTheme.colors
    // Loading is checked before hasMore, so a fetch in progress always shows the loading text.
    // With nothing more to load and a total of 0, the text is empty.
    val text = when {
        loading -> "正在加载…"
        hasMore -> "上滑加载更多"
        total > 0 -> "已经到底了"
        else -> ""
    }
    // The minimum height keeps the footer's space even when its text is empty.
    Box(modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp).padding(vertical = AppDimens.pageBottom), contentAlignment = Alignment.Center) {
        Text(text, style = AppTheme.typography.cap, color = colors.textTertiary)
    }
}
