/*
 * Renders the invitee progress page from an InviteDetailState that the caller owns: a nav bar on
 * top, then a loading view, a full-screen error, or a lazy list of friend cards with a footer and
 * a privacy notice. Paging is driven by scroll position: a derived flag reads the list layout, and
 * one long-lived effect calls onLoadMore each time that flag turns true. The screen only reads
 * state and reports taps and paging requests through its callbacks.
 */
package app.invite

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp

import app.model.InviteeDetail

import app.theme.AppDimens
import app.theme.AppTheme

import app.ui.components.formatAmount
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.BannerStyle
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.KeyValueRow
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.NoticeBar
import app.ui.components.idOrPlaceholder
import app.ui.components.pageWidth

import dates.DateFormats

import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 邀请好友进度详情页：导航栏 + 受邀好友列表（或加载中 / 错误 / 空状态）+ 隐私提示条。
 *
 * @param state       驱动状态（invitees / error / isLoadingMore...）。
 * @param onBack      返回回调。
 * @param onRetry     首加载失败且列表为空时点「重试」的回调。
 * @param onLoadMore  列表滚动到接近末尾时触发。
 * @param onOpenInvite 空列表时「去邀请」的回调。
 */
@Composable
fun InviteDetailScreen(
    state: InviteDetailState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onOpenInvite: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val clipboard = LocalClipboardManager.current
    val messageHolder = LocalAppMessage.current
    // Remembered at screen level, so it outlives the branch switches below and is the same state
    // the load-more check reads; it is only attached to a list while the list branch is shown.
    val listState = rememberLazyListState()

    // 滚到接近底部（最后可见项进入末尾 3 项内）时触发「加载更多」。
    // derivedStateOf 只在布尔值翻转时通知。
    val shouldLoadMore by remember {
        derivedStateOf {
            // visibleItemsInfo is ordered by index, so its last entry is the furthest item on
            // screen; 0 is only a fallback for an empty layout.
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            // The count covers every lazy item, not just invitees: 8 invitees give 10 items (8
            // cards, footer, notice), so the eighth card, index 7, is the first to trip the flag.
            // With no invitees the list holds the empty state and the notice, total 2, so the flag
            // is true as soon as they are laid out.
            val total = listState.layoutInfo.totalItemsCount
            // With 10 items the flag is true once item 7 or later is visible, so total - 3 is the
            // trigger point. An empty list (total 0) never triggers, even though the fallback
            // index of 0 would satisfy 0 >= -3.
            total > 0 && lastVisible >= total - 3
        }
    }
    // Keyed on listState, which is remembered for the screen's lifetime, so the collector starts
    // once. It is not restarted when onLoadMore changes, so a later lambda passed in is not the
    // one invoked.
    LaunchedEffect(listState) {
        // This fires only on the false-to-true edge. If the list stays near the end after a page
        // arrives, onLoadMore is not called again until the user scrolls away and back. Repeated
        // calls while a load is running are not filtered here.
        snapshotFlow { shouldLoadMore }.distinctUntilChanged().collect { reached ->
            if (reached) {
                // hasMore is not consulted here and only changes the footer text, so this call is
                // made whenever the edge is reached.
                onLoadMore()
            }
        }
    }

    // The column fills its space and paints the theme background behind every state, so loading
    // and error views sit on the same backdrop as the list.
    Column(
        modifier = modifier.fillMaxSize().background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The nav bar stays in place across all three body states; only the content below it is
        // swapped.
        AppNavBar(
            title = "邀请进度",
            onBackClick = onBack,
        )

        // Branch order matters. isLoading wins over an error, and the error wins over the empty or
        // list view.
        when {
            // This checks state.loading only; loadingMore never reaches this branch and only
            // changes the footer, so the list stays visible while a further page loads.
            state.loading -> Column(
                modifier = Modifier.padding(
                    horizontal = AppTheme.spacing.padX,
                    vertical = AppTheme.spacing.contentTop,
                ),
            ) {
                // Uses the same horizontal padding and top spacing as the list, so the placeholder
                // lines up with the cards that replace it.
                LoadingState()
            }

            // The error view replaces the list only when nothing has been loaded. If earlier pages
            // exist, a failure keeps them on screen and the error is not shown here.
            state.error != null && state.invitees.isEmpty() -> ErrorState(
                message = state.error,
                onRetry = onRetry,
                modifier = Modifier.fillMaxSize(),
            )

            else -> LazyColumn(
                modifier = Modifier.pageWidth(),
                state = listState,
                contentPadding = PaddingValues(
                    start = AppTheme.spacing.padX,
                    top = AppTheme.spacing.contentTop,
                    end = AppTheme.spacing.padX,
                    bottom = AppDimens.pageBottom,
                ),
                verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap),
            ) {
                // 邀请记录：
                // - invitees 为空：EmptyState + "去邀请" 入口。
                // - 非空：每条好友卡片 + 末尾加载状态提示。
                if (state.invitees.isEmpty()) {
                    // The empty state is a list item rather than a separate branch, so the privacy
                    // notice still follows it.
                    item {
                        EmptyState(
                            title = "还没有邀请记录",
                            actionLabel = "去邀请",
                            message = "把邀请码发给好友，好友得新人奖励，你得分档推荐奖励",
                            icon = AppIcons.Coin,
                            onAction = onOpenInvite,
                        )
                    }
                } else {
                    // Keys come from idOrPlaceholder with the userId and the index; LazyColumn
                    // requires unique keys, so two invitees resolving to the same key would throw
                    // during layout.
                    itemsIndexed(
                        items = state.invitees,
                        key = { index, invitee -> idOrPlaceholder(invitee.userId, index) },
                    ) { _, invitee ->
                        FriendCard(invitee = invitee)
                    }
                    // 末尾加载状态提示。
                    item {
                        // The footer reflects loading first, then whether more remain, and
                        // otherwise the end of the list. It shows nothing when the list is empty,
                        // because the empty state is shown instead.
                        ListFooter(stagesLoading = state.loadingMore, stagesHasMore = state.hasMore)
                    }
                }

                // 隐私提示条。
                item {
                    // The notice is added after both the empty and non-empty branches, so it is
                    // always the last item. This means totalItemsCount includes it in the
                    // load-more threshold.
                    NoticeBar(
                        text = "明细只展示好友的昵称与注册时间，不展示其手机号与收益明细。",
                        style = BannerStyle.Brand,
                        leadingIcon = {
                            androidx.compose.material3.Icon(
                                imageVector = AppIcons.Info,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = colors.textTertiary,
                            )
                        },
                    )
                }
            }
        }
    }
}

/**
 * 单条受邀好友卡片：昵称（为空时显示「已注销用户」）、加入时间、已解锁金豆，
 * 以及逐档的进度与解锁状态。
 */
@Composable
private fun FriendCard(invitee: InviteeDetail) {
    // Rows inside the card follow a fixed order: name, join time, unlocked total, then one row per
    // stage in list order.
    AppCard {
        // Only a null nickname falls back to the placeholder; any non-null value, even a blank
        // one, is shown as given.
        Text(
            text = invitee.nickname ?: "已注销用户",
            style = AppTheme.typography.body,
            color = AppTheme.colors.textPrimary,
        )
        // This spacing separates the name from the detail rows that follow.
        Spacer(modifier = Modifier.height(12.dp))
        // joinedAt is turned into text by DateFormats.formatDateTime, so its format is decided
        // there.
        KeyValueRow(
            key = "加入时间",
            value = DateFormats.formatDateTime(invitee.joinedAt),
        )
        // The unlocked total and every per-stage figure go through formatAmount, so all amounts on
        // the card share one number format.
        KeyValueRow(
            key = "已解锁",
            value = "${formatAmount(invitee.unlockedAmount)} 金豆",
        )
        // 逐档解锁明细。
        invitee.stages.forEach { stage ->
            KeyValueRow(
                key = "第 ${stage.stageNo} 档 · ${stage.describeStat()} · ${formatAmount(stage.progress)}/${formatAmount(stage.threshold)}",
                value = "${formatAmount(stage.amount)} 金豆 · ${if (stage.isUnlocked) "已解锁" else "待解锁"}",
            )
        }
    }
}

/**
 * 列表末尾加载状态提示。
 */
@Composable
private fun ListFooter(
    stagesLoading: Boolean,
    stagesHasMore: Boolean,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = AppDimens.minHeight)
            .padding(vertical = AppDimens.spaceMd),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = when {
                // stagesLoading is state.loadingMore, so loadingMore true with hasMore false still
                // reads as loading.
                stagesLoading -> "正在加载…"
                stagesHasMore -> "上滑加载更多"
                else -> "已经到底了"
            },
            style = AppTheme.typography.cap,
            color = AppTheme.colors.textTertiary,
        )
    }
}
