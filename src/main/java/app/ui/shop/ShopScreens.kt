/*
 * Shows the shop's exchange-order list under a navigation bar, inside a pull-to-refresh box. All
 * data comes from ShopOrdersState, and every user action goes back out through a callback, so the
 * screen itself keeps only its scroll position. The body is one of three things: a loading
 * indicator, an error with retry, or a lazy list whose first item holds the status filters. The
 * list then shows either an empty placeholder or one row per order. Scrolling near the end asks
 * for the next page through a derived flag that a LaunchedEffect watches.
 */
package app.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.model.ShopOrder
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.SectionHeader
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.AppListRow
import app.ui.components.LoadingState
import app.ui.components.RefreshBox
import app.ui.components.FilterRow
import app.ui.components.StateChip
import app.ui.components.formatAmount
import app.ui.components.idOrPlaceholder
import app.ui.components.pageWidth
import dates.DateFormats

private val sortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

// Matches an <img> tag and captures the value of its src attribute.
private val imgTagRegex = Regex("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>", RegexOption.IGNORE_CASE)

// Matches any opening or closing HTML tag.
private val htmlTagRegex = Regex("</?[a-zA-Z][^>]*>")

/**
 * Only the labels are read here, and FilterRow reports the chosen position in this list, so the
 * order of entries matters. The first entry carries null in place of a status code.
 */
private val orderStatusFilters = listOf(
    OrderFilter("全部", null),
    OrderFilter("待处理", "PENDING"),
    OrderFilter("已发货", "SHIPPED"),
    OrderFilter("已完成", "DONE")
)

@Composable
fun ShopOrdersScreen(
    state: ShopOrdersState,
    onOpenOrder: (ShopOrder) -> Unit,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onSelectFilter: (Int) -> Unit
) {
    val colors = AppTheme.colors
    val listState = rememberLazyListState()
    // derivedStateOf reads layout info on every scroll but only notifies readers when the boolean
    // flips. The flag is also true when nothing is visible, for example while the loading or error
    // branch is shown and no list is laid out.
    val shouldLoadMore by remember {
        derivedStateOf {
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull() ?: return@derivedStateOf true
            // totalItemsCount includes the header item. With a header and 9 orders the total is
            // 10, so the flag turns true once index 8 or later is visible.
            last.index >= listState.layoutInfo.totalItemsCount - 2
        }
    }
    // Keying on the flag makes onLoadMore run once each time the flag becomes true, not on every
    // scroll frame. It cannot fire again until the flag first drops back to false.
    LaunchedEffect(shouldLoadMore) {
        if (shouldLoadMore) onLoadMore()
    }

    Column(
        modifier = Modifier.fillMaxSize().background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppNavBar(title = "兑换订单", onBackClick = onBack)
        RefreshBox(refreshing = state.refreshing, onRefresh = onRefresh) {
            when {
                // Loading and error states only replace the list when there are no items. If items
                // exist, a refresh or a failed page keeps the current list on screen.
                state.loading && state.items.isEmpty() ->
                    LoadingState(modifier = Modifier.pageWidth().padding(horizontal = AppTheme.spacing.padX, vertical = AppTheme.spacing.contentTop))
                state.error != null && state.items.isEmpty() ->
                    ErrorState(message = state.error, onRetry = onRetry, modifier = Modifier.fillMaxSize())
                else -> LazyColumn(
                    state = listState,
                    modifier = Modifier.pageWidth().fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = AppTheme.spacing.padX,
                        top = AppTheme.spacing.contentTop,
                        end = AppTheme.spacing.padX,
                        bottom = AppDimens.pageBottom
                    ),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.sectionGap)
                ) {
                    // The header takes list index 0, so each order sits one position later in
                    // layoutInfo than in state.items.
                    item {
                        OrdersSection(
                            state = state,
                            onSelectFilter = onSelectFilter
                        )
                    }
                    if (state.items.isEmpty()) {
                        item {
                            EmptyState(
                                title = "暂无兑换记录",
                                message = "兑换订单会在这里展示。",
                                icon = AppIcons.Box
                            )
                        }
                    } else {
                        // Rows are keyed through idOrPlaceholder, which falls back on the index
                        // for each item. All rows share one content type, so Compose can reuse row
                        // slots as the list scrolls.
                        itemsIndexed(
                            items = state.items,
                            key = { idx, item -> idOrPlaceholder(item.id, idx) },
                            contentType = { _, _ -> "order" }
                        ) { _, order ->
                            ShopOrderRow(order = order, onClick = { onOpenOrder(order) })
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun OrdersSection(
    state: ShopOrdersState,
    onSelectFilter: (Int) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap)) {
        SectionHeader(label = "兑换记录")
        FilterRow(
            options = orderStatusFilters.map { it.label },
            selectedIndex = state.filterIndex,
            onSelect = onSelectFilter
        )
        Text(text = "普通价商品、兑换申请和发货进度都在这里跟进。", style = AppTheme.typography.body, color = AppTheme.colors.textSecondary)
    }
}

@Composable
private fun ShopOrderRow(order: ShopOrder, onClick: () -> Unit) {
    // The subtitle joins the creation date as month and day with the formatted coin amount. The
    // chip's tone is taken from the raw status, while its text comes from statusLabel.
    AppListRow(
        label = order.product.title,
        subtitle = "${DateFormats.formatMonthDay(order.createdAt)} · ${formatAmount(order.coinAmount)} 金豆",
        icon = AppIcons.Box,
        trailing = {
            StateChip(order.statusLabel, statusTone(order.status))
        },
        onClick = onClick
    )
}
