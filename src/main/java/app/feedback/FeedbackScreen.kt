/*
 * Renders a list of the user's feedback tickets in Compose: a nav bar above a pull-to-refresh area
 * that shows a loading state, a full-screen error or a lazy list. All ticket data comes from the
 * FeedbackListState passed in, and user actions go out through callbacks, so the only state this
 * screen keeps itself is the list's scroll state. A one-shot message in the state is shown through
 * the app message host and then handed back through onConsumeMessage. Paging follows the scroll
 * position: isNearEnd watches the list layout, and the first time the end comes near, the screen
 * asks for more. Each ticket is drawn by FeedbackTicketCard, and toTone picks the colour of its
 * status chip.
 */
package app.feedback

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.model.FeedbackTicket
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.BannerStyle
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.FilterRow
import app.ui.components.LoadingState
import app.ui.components.OfflineBanner
import app.ui.components.RefreshBox
import app.ui.components.SectionHeader
import app.ui.components.StateChip
import app.ui.components.idOrPlaceholder
import app.ui.components.LocalAppMessage
import app.ui.components.pageWidth
import dates.DateFormats

import kotlinx.coroutines.flow.distinctUntilChanged
import app.theme.AppDimens

/**
 * 我的反馈工单列表。
 * 顶部"提交反馈"按钮进入新建反馈。
 */
@Composable
fun FeedbackListScreen(
    state: FeedbackListState,
    onRefresh: () -> Unit,
    onSelectFilter: (Int) -> Unit,
    onLoadMore: () -> Unit,
    onOpenNew: () -> Unit,
    onOpenDetail: (String) -> Unit,
    onConsumeMessage: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    val messageHost = LocalAppMessage.current
    // The effect is keyed on the message value, so it runs again only when the message changes; if
    // the caller clears the message to null after onConsumeMessage, the rerun finds null and does
    // nothing.
    LaunchedEffect(state.message) {
        state.message?.let { messageHost.show(it); onConsumeMessage() }
    }

    // 接近列表底部时触发"加载更多"
    val listState = rememberLazyListState()
    // derivedStateOf reads the layout on every scroll frame but produces a new value only when the
    // boolean flips, so readers are not invalidated for each pixel scrolled.
    val nearBottom by remember {
        derivedStateOf { isNearEnd(listState) }
    }
    LaunchedEffect(listState) {
        // distinctUntilChanged makes onLoadMore fire once on each change from false to true, not
        // repeatedly while the list stays near the end; a new call needs the list to leave that
        // zone and come back.
        snapshotFlow { nearBottom }.distinctUntilChanged().collect { near -> if (near) onLoadMore() }
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppNavBar(
            title = "客服与反馈",
            onBackClick = onBack
        )
        // weight(1f) gives the refresh area all the height left under the nav bar.
        RefreshBox(
            refreshing = state.refreshing,
            onRefresh = onRefresh,
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            // The branch order matters: loading replaces everything, even when items already
            // exist, and an error takes the whole area only when there is nothing to show.
            when {
                state.loading -> Column(
                    modifier = Modifier
                        .pageWidth()
                        .padding(horizontal = AppTheme.spacing.padX)
                ) { LoadingState() }
                // With an error and, for example, five loaded items, this branch is skipped; the
                // list still renders and the error appears in the offline banner instead.
                state.error != null && state.items.isEmpty() -> ErrorState(
                    message = state.error,
                    onRetry = onRefresh,
                    modifier = Modifier.fillMaxSize()
                )
                else -> LazyColumn(
                    modifier = Modifier.pageWidth(),
                    state = listState,
                    contentPadding = PaddingValues(
                        AppTheme.spacing.padX, AppTheme.spacing.sectionGap,
                        AppTheme.spacing.padX, AppDimens.pageBottom
                    ),
                    verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap)
                ) {
                    // 列表体内容:提交入口 + 筛选 + 离线横幅 + 工单列表 + 列表脚
                    item(key = "submit-entry") {
                        Column {
                            Text(
                                text = "你的问题，我们认真听",
                                color = colors.textPrimary,
                                style = AppTheme.typography.h3
                            )
                            Spacer(modifier = Modifier.height(10.dp))
                            Text(
                                text = "提交问题后，可在工单中查看处理状态和客服回复。",
                                color = colors.textSecondary,
                                style = AppTheme.typography.overline
                            )
                            Spacer(modifier = Modifier.height(24.dp))
                            AppBlockButton(text = "提交反馈", onClick = onOpenNew)
                            Spacer(modifier = Modifier.height(16.dp))
                            SectionHeader(label = "我的反馈")
                        }
                    }
                    // The labels are the second element of each FeedbackViewModel2.filterOptions
                    // pair, so filterIndex and the index passed to onSelectFilter both refer to
                    // positions in that list.
                    item(key = "filters") {
                        FilterRow(
                            options = FeedbackViewModel2.filterOptions.map { it.second },
                            selectedIndex = state.filterIndex,
                            onSelect = onSelectFilter
                        )
                    }
                    if (state.error != null && state.items.isNotEmpty()) {
                        item(key = "offline") { OfflineBanner(onRetry = onRefresh, message = state.error) }
                    }
                    // The empty state takes the place of both the ticket cards and the footer, so
                    // the footer appears only when there is at least one ticket.
                    if (state.items.isEmpty()) {
                        item(key = "empty") {
                            EmptyState(
                                title = "还没有提交过反馈",
                                message = "遇到问题可以说给客服，回复会出现在这里",
                                icon = AppIcons.Headset,
                                actionLabel = "提交反馈",
                                onAction = onOpenNew
                            )
                        }
                    } else {
                        // Row keys come from idOrPlaceholder with the ticket id and its position,
                        // which lets LazyColumn match rows by key when the list changes.
                        itemsIndexed(
                            items = state.items,
                            key = { index, item -> idOrPlaceholder(item.id, index) }
                        ) { _, ticket ->
                            FeedbackTicketCard(ticket) { onOpenDetail(ticket.id) }
                        }
                        item(key = "footer") { ListFooter(loadingMore = state.loadingMore, hasMore = state.hasMore) }
                    }
                }
            }
        }
    }
}

/**
 * totalItemsCount counts every row, including the header, filters, banner and footer, not just
 * tickets. For example, with 10 tickets and no banner, the rows are indices 0 to 12 and total is
 * 13, so the result turns true once index 10 (the ninth ticket) is visible. If no row is visible,
 * lastVisible falls back to 0. The total > 0 check stops an empty layout from counting as near the
 * end.
 */
private fun isNearEnd(state: LazyListState): Boolean {
    val lastVisible = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    val total = state.layoutInfo.totalItemsCount
    return total > 0 && lastVisible >= total - 3
}

/**
 * The whole card is clickable through AppCard. The chip text comes from statusLabel, but its tone
 * comes from the raw status via toTone, so the two values are read separately.
 */
@Composable
private fun FeedbackTicketCard(
    ticket: FeedbackTicket,
    onClick: () -> Unit
) {
    val colors = AppTheme.colors
    AppCard(onClick = onClick) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = ticket.categoryName,
                color = colors.textSecondary,
                style = AppTheme.typography.overline
            )
            StateChip(text = ticket.statusLabel, tone = toTone(ticket.status))
        }
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = ticket.summary,
            color = colors.textPrimary,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = AppTheme.typography.body
        )
        // 最近一条客服回复
        val last = ticket.lastReply
        // The reply line and the spacer above it appear only when a last reply exists, so cards
        // without a reply are shorter.
        if (last != null) {
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = "客服：${last.body}",
                color = colors.textSecondary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.overline
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // When imageCount is greater than 0 (for example 3), this shows the screenshot count;
            // when it is 0, the ticket id is shown in its place.
            Text(
                text = if (ticket.imageCount > 0) "${ticket.imageCount} 张截图" else "工单 #${ticket.id}",
                color = colors.textSecondary,
                style = AppTheme.typography.overline
            )
            // The weighted spacer takes up the free width and pushes the timestamp and chevron to
            // the right edge.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = DateFormats.formatTimestamp(ticket.lastMessageAt),
                color = colors.textSecondary,
                style = AppTheme.typography.overline
            )
            // contentDescription is null because the chevron only decorates a row whose click is
            // handled by the card.
            Icon(
                imageVector = AppIcons.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.textSecondary
            )
        }
    }
}

/**
 * Footer text follows a fixed order: loadingMore wins over hasMore, so the loading text shows
 * while a page is loading even when more pages remain. The end-of-list text shows only when
 * neither flag is set.
 */
@Composable
private fun ListFooter(loadingMore: Boolean, hasMore: Boolean) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = AppDimens.spaceLg),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val text = when {
            loadingMore -> "加载中…"
            hasMore -> "上拉加载更多"
            else -> "没有更多了"
        }
        Text(
            text = text,
            color = AppTheme.colors.textTertiary,
            style = AppTheme.typography.cap
        )
    }
}

/** 工单状态 → 标签色调 */
fun toTone(status: String): BannerStyle = when (status) {
    "REPLIED" -> BannerStyle.Success
    "CLOSED" -> BannerStyle.Muted
    else -> BannerStyle.Warn
}
