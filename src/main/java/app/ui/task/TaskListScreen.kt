/*
 * Renders the task tab as a nav bar over a pull-to-refresh area, which shows a loader, a
 * full-screen error, or a lazy list with intro text, action items, two system tiles, a scope
 * filter and partner task cards. All data arrives in TaskListState, and every user action leaves
 * through a callback, so the screen holds only scroll position, a resume flag and effects. A
 * lifecycle observer refreshes on later resumes. A derived near-end flag asks for the next page,
 * and one-shot messages are shown and then consumed. TaskCard, FootLine, ListFooter and
 * SystemTaskTile are stateless pieces that draw single items.
 */
package app.ui.task

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.ui.locals.LocalAppUiConfig
import app.model.TaskItem
import app.model.TextSection
import app.model.FeatureType
import app.theme.AppTheme
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.AppIconButton
import app.ui.components.AppCard
import app.ui.components.ErrorState
import app.ui.components.FilterRow
import app.ui.components.LoadingState
import app.ui.components.RefreshBox
import app.ui.components.BannerStyle
import app.ui.components.pageWidth
import app.ui.components.tappable
import app.ui.components.idOrPlaceholder
import app.ui.components.formatAmountRange
import app.ui.components.LocalAppMessage
import app.ui.components.StateChip
import dates.DateFormats
import kotlinx.coroutines.flow.distinctUntilChanged
import app.theme.AppDimens

@Composable
fun TaskListScreen(
    state: TaskListState,
    onSelectScope: (Int) -> Unit,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onOpenTask: (TaskItem) -> Unit,
    onOpenEnrollments: () -> Unit,
    onRetry: () -> Unit,
    onOpenSignIn: () -> Unit,
    onSign: () -> Unit,
    onOpenEncyclopedia: () -> Unit,
    onOpenInvite: () -> Unit,
    onOpenWallet: () -> Unit,
    onPlayReward: () -> Unit,
    onConsumeMessage: () -> Unit,
    modifier: Modifier = Modifier,
    onResumeRefresh: () -> Unit = {},
    onOpenRewardVideo: () -> Unit = onPlayReward,
) {
    val colors = AppTheme.colors
    val listState = rememberLazyListState()
    val appMessage = LocalAppMessage.current
    // 为 true 时跳过下一次 ON_RESUME 的刷新；首次进入时即为 true。
    var initialRefreshDone by rememberSaveable { mutableStateOf(true) }
    // 之后每次回到本页都调用 onResumeRefresh。
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner removes the old observer and registers a fresh
    // one. Because the flag is rememberSaveable, it comes back as false after recreation, and the
    // resume that follows recreation does trigger a refresh.
    DisposableEffect(lifecycleOwner) {
        // Adding an observer to an already resumed lifecycle replays events up to the current
        // state. That replay delivers an ON_RESUME at once on first composition, and this is the
        // event the flag swallows.
        val observer = LifecycleEventObserver { _, ev ->
            if (ev == Lifecycle.Event.ON_RESUME) {
                if (initialRefreshDone) {
                    initialRefreshDone = false
                } else {
                    onResumeRefresh()
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // totalItemsCount counts every lazy item, including intro, actions, tiles and footer, not just
    // tasks. With 20 items and index 17 the last visible, 17 >= 20 - 3 is true. With no items,
    // lastVisible falls back to 0 and 0 >= -3 holds, but the totalItemsCount > 0 check keeps the
    // result false.
    val nearEnd by remember {
        derivedStateOf {
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            lastVisible >= listState.layoutInfo.totalItemsCount - 3 &&
                listState.layoutInfo.totalItemsCount > 0
        }
    }
    // distinctUntilChanged means onLoadMore fires only when nearEnd becomes true, or is true on
    // the first emission. If a page does not push the end out of reach, nearEnd stays true and no
    // second request is made until it drops to false and rises again.
    LaunchedEffect(listState) {
        // 触底加载更多。
        snapshotFlow { nearEnd }
            .distinctUntilChanged()
            .collect { if (it) onLoadMore() }
    }
    // Text comes from the runtime UI config, with the literal as the fallback when the config has
    // no entry; every getText call on this screen follows the same pattern.
    val title = LocalAppUiConfig.current.getText(TextSection.TASK, "title", "任务")
    // Restarts whenever state.message changes. A non-null message is shown and then reported as
    // consumed, and a null value does nothing.
    LaunchedEffect(state.message) {
        state.message?.let {
            appMessage.show(it)
            onConsumeMessage()
        }
    }

    // The nav bar keeps its natural height, and weight(1f) gives RefreshBox all the remaining
    // height.
    Column(
        modifier = modifier.fillMaxSize().background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar(
            title = title,
            actions = { AppIconButton(AppIcons.List, "我的报名", onOpenEnrollments) },
        )

        RefreshBox(
            refreshing = state.refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            // The branches are checked in order, so loading wins over both the error and any tasks
            // already loaded.
            when {
                state.loading -> Column(
                    modifier = Modifier
                        .pageWidth()
                        .padding(
                            horizontal = AppTheme.spacing.padX,
                            vertical = AppTheme.spacing.contentTop,
                        ),
                ) {
                    LoadingState()
                }
                // The error replaces the list only when there are no tasks; when tasks exist, the
                // list stays visible despite the error.
                state.error != null && state.tasks.isEmpty() ->
                    ErrorState(state.error, onRetry = onRetry, modifier = Modifier.fillMaxSize())
                else -> {
                    // With columns fixed at 1, each row below holds a single task and cards get
                    // compact = false.
                    val columns = 1
                    LazyColumn(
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
                        // Fixed string keys let LazyColumn keep each item's identity while items
                        // are inserted or removed around it.
                        item(key = "intro") {
                            Text(
                                LocalAppUiConfig.current.getText(
                                    TextSection.TASK,
                                    "intro",
                                    "完成平台任务可获得金豆；通过合作方验收后会自动发放到钱包",
                                ),
                                style = AppTheme.typography.cap,
                                color = colors.textTertiary,
                            )
                        }
                        item(key = "actions") {
                            // Builds the actions item from the current state and the sign, invite,
                            // encyclopedia and reward-video callbacks, then renders it inside this
                            // item's scope.
                            TaskActionsItem(state, onSign, onOpenInvite, onOpenEncyclopedia, onOpenRewardVideo).renderActions(this)
                        }
                        // Both tiles use weight(1f), so they split the row width equally after the
                        // 12dp gap.
                        item(key = "system-tasks") {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                SystemTaskTile(
                                    icon = AppIcons.Gift,
                                    title = LocalAppUiConfig.current.getText(TextSection.TASK, "signTitle", "签到"),
                                    subtitle = LocalAppUiConfig.current.getText(TextSection.TASK, "signSubtitle", "连续签到领取更多金豆"),
                                    rewardText = LocalAppUiConfig.current.getText(TextSection.TASK, "signReward", "每日可参与"),
                                    onClick = onOpenSignIn,
                                    modifier = Modifier.weight(1f),
                                )
                                SystemTaskTile(
                                    icon = AppIcons.Book,
                                    title = LocalAppUiConfig.current.getText(TextSection.TASK, "knowledgeTitle", "百科学习"),
                                    subtitle = LocalAppUiConfig.current.getText(TextSection.TASK, "knowledgeSubtitle", "学习专题并回答 3 道题"),
                                    rewardText = LocalAppUiConfig.current.getText(TextSection.TASK, "knowledgeReward", "可重复参与"),
                                    onClick = onOpenEncyclopedia,
                                    modifier = Modifier.weight(1f),
                                )
                            }
                        }
                        // The scope filter appears only when the Task feature flag is on. Its
                        // labels are the second element of each entry in
                        // SignInViewModel.filterTabs, and the tapped index goes to onSelectScope.
                        if (state.flags.isEnabled(FeatureType.Task)) {
                            item(key = "scopes") {
                                FilterRow(SignInViewModel.filterTabs.map { it.second }, state.scopeIndex, onSelectScope)
                            }
                        }
                        // The whole partner section, including its header, the enrollments link,
                        // the cards and the footer, needs the flag on and at least one task.
                        if (state.flags.isEnabled(FeatureType.Task) && state.tasks.isNotEmpty()) {
                            item(key = "group-tasks") {
                                Text(
                                    LocalAppUiConfig.current.getText(TextSection.TASK, "groupTitle", "合作方任务"),
                                    style = AppTheme.typography.cap,
                                    color = colors.textTertiary,
                                )
                            }
                            item(key = "enrollments") {
                                Row(
                                    modifier = Modifier.fillMaxWidth().tappable { onOpenEnrollments() },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Text(
                                        LocalAppUiConfig.current.getText(TextSection.TASK, "enrollmentCardItem", "我的参与"),
                                        style = AppTheme.typography.body,
                                        color = AppTheme.colors.textPrimary,
                                    )
                                    Spacer(Modifier.weight(1f))
                                    Icon(AppIcons.ArrowRight, null, tint = AppTheme.colors.textTertiary, modifier = Modifier.size(18.dp))
                                }
                            }
                            // With more than one column, tasks are paired by chunked(2), so 5
                            // tasks give rows of 2, 2 and 1. Otherwise each task is wrapped in its
                            // own one-element list.
                            val rows = if (columns > 1) {
                                state.tasks.chunked(2)
                            } else {
                                state.tasks.map { listOf(it) }
                            }
                            // The key combines the first task id with the row index, so a task id
                            // repeated in the list still yields distinct keys. The idOrPlaceholder result
                            // must be unique across rows or LazyColumn throws.
                            itemsIndexed(rows, key = { index, row -> idOrPlaceholder(row.first().id, index) }) { _, row ->
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                                ) {
                                    // Each card takes weight(1f), so two cards in a row each get
                                    // half the width and a lone card fills the row.
                                    row.forEach { task ->
                                        TaskCard(
                                            task = task,
                                            onClick = { onOpenTask(task) },
                                            onOpenProgress = onOpenEnrollments,
                                            modifier = Modifier.weight(1f),
                                            compact = columns > 1,
                                        )
                                    }
                                }
                            }
                            // This item has no key, so LazyColumn identifies it by position. Its
                            // text depends on the loading flag and the hasMore flag.
                            item { ListFooter(state.loading, state.hasMore) }
                            item(key = "verification-notice") {
                                Text(
                                    LocalAppUiConfig.current.getText(
                                        TextSection.TASK,
                                        "verificationNotice",
                                        "合作方任务通过人工核验后发放金豆，通常 1-2 个工作日",
                                    ),
                                    style = AppTheme.typography.cap,
                                    color = AppTheme.colors.textTertiary,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one system task tile: an icon badge, a title, a subtitle and a bottom reward row with an
 * arrow, inside a rounded, bordered surface at least 178dp tall. A weighted spacer pushes the
 * reward row to the bottom, so tiles of equal height side by side line their reward rows up even
 * when subtitles differ in length. When enabled is false the tile still takes taps, but onClick is
 * skipped.
 */
@Composable
internal fun SystemTaskTile(
    icon: ImageVector,
    title: String,
    subtitle: String,
    rewardText: String,
    onClick: () -> Unit,
    modifier: Modifier,
    enabled: Boolean = true,
) {
    // One shape is shared by clip and border, so the border follows the same corners that clip the
    // background.
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier = modifier
            .heightIn(min = 178.dp)
            .clip(shape)
            .background(AppTheme.colors.surface)
            .border(1.dp, AppTheme.colors.border, shape)
            .tappable { if (enabled) onClick() }
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The background is applied before the padding and size, so the tinted badge is 40dp: 24dp
        // of icon plus 8dp of padding on each side.
        Icon(
            icon,
            null,
            modifier = Modifier
                .background(AppTheme.colors.accentSoftBackground, RoundedCornerShape(12.dp))
                .padding(8.dp)
                .size(24.dp),
            tint = AppTheme.colors.accent,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            title,
            style = AppTheme.typography.h3.copy(fontSize = 15.sp, fontWeight = FontWeight.Bold),
            color = AppTheme.colors.textPrimary,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(subtitle, style = AppTheme.typography.cap.copy(lineHeight = 19.2.sp), color = AppTheme.colors.textTertiary)
        Spacer(modifier = Modifier.weight(1f))
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                text = rewardText,
                style = AppTheme.typography.cap.copy(lineHeight = 18.sp),
                color = AppTheme.colors.accent,
            )
            Spacer(modifier = Modifier.weight(1f))
            Icon(AppIcons.ArrowRight, null, tint = AppTheme.colors.accent, modifier = Modifier.size(18.dp))
        }
    }
}

/**
 * Draws one partner task card. A tap goes to onOpenProgress when enrollState is "enrolled", and to
 * onClick in every other state. compact selects 12dp padding and a stacked reward column; the full
 * layout uses 20dp and puts amount, unit and status on one line.
 */
@Composable
fun TaskCard(
    task: TaskItem,
    onClick: () -> Unit,
    onOpenProgress: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val colors = AppTheme.colors
    AppCard(
        modifier = modifier,
        onClick = if (task.enrollState == "enrolled") onOpenProgress else onClick,
        contentPadding = PaddingValues(if (compact) 12.dp else 20.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The featured chip is shown only for pinned tasks and sits before the fixed source
            // label.
            if (task.pinned) {
                StateChip("精选", tone = BannerStyle.Brand)
            }
            Text(
                "三方任务 · 合作方验收",
                color = colors.textTertiary,
                style = AppTheme.typography.overline,
            )
        }
        Spacer(Modifier.height(14.dp))
        Text(
            text = task.title,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = AppTheme.typography.h3.copy(fontSize = 17.sp),
            color = colors.textPrimary,
        )
        Spacer(Modifier.height(8.dp))
        FootLine(task)
        val enrollment = task.enrollment
        // The rejection line is shown only when an enrollment exists and its reason is not blank,
        // so an empty or whitespace-only reason draws nothing.
        val rejectionReason = enrollment?.rejectReason?.takeIf { it.isNotBlank() }
        if (rejectionReason != null) {
            Text("未通过原因：$rejectionReason", color = colors.danger, style = AppTheme.typography.cap)
        }
        Spacer(Modifier.height(20.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Compact mode puts the amount and unit in one string and places the status below it
            // in a weighted column. The full layout sets amount and unit as separate texts and
            // pushes the status to the right with a spacer. Both hide the status when enrollState
            // is "available".
            if (compact) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("${task.summaryText()} 金豆", color = colors.gold, style = AppTheme.typography.heroNum)
                    if (task.enrollState != "available") {
                        Text(task.enrollStateLabel, color = colors.textTertiary, style = AppTheme.typography.cap)
                    }
                }
            } else {
                Text(
                    task.summaryText(),
                    color = colors.gold,
                    style = AppTheme.typography.headline.copy(fontSize = 23.sp, fontWeight = FontWeight.SemiBold),
                )
                Text(
                    "金豆",
                    modifier = Modifier.padding(start = 4.dp),
                    color = colors.gold,
                    style = AppTheme.typography.overline,
                )
                Spacer(Modifier.weight(1f))
                if (task.enrollState != "available") {
                    Text(task.enrollStateLabel, color = colors.textTertiary, style = AppTheme.typography.cap)
                }
            }
            // The background is drawn before the padding, so the 36dp circle (50 percent corners
            // on a square) surrounds a 24dp icon.
            Icon(
                AppIcons.ArrowRight,
                null,
                modifier = Modifier
                    .size(36.dp)
                    .background(colors.accentSoftBackground, RoundedCornerShape(50))
                    .padding(6.dp),
                tint = colors.gold,
            )
        }
    }
}

/**
 * Builds the quota and enrollment status line. A quota of 0 means unlimited and selects the fixed
 * unlimited text. Any other quota shows remainingQuota: with quota 10 and remainingQuota 3, the
 * text reads remaining 3, followed by the enrollment state label.
 */
@Composable
private fun FootLine(task: TaskItem, modifier: Modifier = Modifier) {
    val quota = if (task.quota == 0) "名额不限" else "剩余 ${task.remainingQuota} 个名额"
    Text(
        text = "$quota · ${task.enrollStateLabel}",
        modifier = modifier,
        color = AppTheme.colors.textTertiary,
        style = AppTheme.typography.cap.copy(lineHeight = 20.4.sp),
    )
}

/**
 * Chooses the footer text in priority order: loading first, then hasMore, else the end-of-list
 * text. The minimum height keeps the footer at least one button tall so the text does not make it
 * jump in size.
 */
@Composable
private fun ListFooter(loading: Boolean, hasMore: Boolean) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = AppDimens.buttonSize)
            .padding(vertical = AppDimens.spaceLg),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = when { loading -> "正在加载…"; hasMore -> "上滑加载更多"; else -> "已经到底了" },
            color = AppTheme.colors.textTertiary,
            style = AppTheme.typography.body,
        )
    }
}

/**
 * Formats the reward as a range from rewardAmount to rewardMaxAmount; both TaskCard
 * layouts use it.
 */
fun TaskItem.summaryText(): String = formatAmountRange(rewardAmount, rewardMaxAmount)

/**
 * Hands the nullable timestamp text directly to DateFormats.formatTimestamp, so callers share one
 * timestamp format.
 */
internal fun formatText(text: String?): String = DateFormats.formatTimestamp(text)
