/*
 * Renders a user's task enrollments as a filterable, paged list and as a single-enrollment detail
 * page. Both screens draw only from the state and callbacks they are given. The list filters its
 * loaded items by status on the client, asks for the next page when scrolling nears the end, and
 * shows each pending message once before handing it back through onConsumeMessage. Each card works
 * out its chip colour, progress timeline, receipt row, reject notice and cancel button from the
 * status string through the private extension functions further down. Cancelling on the list goes
 * through a dialog driven by state.confirmItem, while the detail page keeps its own local dialog
 * flag.
 */
package app.ui.task

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.api2.TaskService
import app.model.EnrollmentDetail
import app.model.EnrollmentReceipt
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.BannerStyle
import app.ui.components.ButtonSize
import app.ui.components.ButtonVariant
import app.ui.components.CardStyle
import app.ui.components.ConfirmDialog
import app.ui.components.CoinSize
import app.ui.components.CoinText
import app.ui.components.ErrorState
import app.ui.components.FilterRow
import app.ui.components.KeyValueRow
import app.ui.components.AppListRow
import app.ui.components.LoadingState
import app.ui.components.NoticeBar
import app.ui.components.RefreshBox
import app.ui.components.ScrollColumn
import app.ui.components.SectionLabel
import app.ui.components.StateChip
import app.ui.components.TimelineState
import app.ui.components.Timeline
import app.ui.components.TimelineStep
import app.ui.components.formatAmount
import app.ui.components.formatAmountRange
import app.ui.components.idOrPlaceholder
import app.ui.components.LocalAppMessage
import app.ui.components.pageWidth
import dates.DateFormats
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Tab positions must line up with matchesFilter: index 1 selects the in-progress statuses, index 2
 * the finished ones, and any other index, including 0, shows every item.
 */
private val filterTabs = listOf("全部", "进行中", "已完成")

/**
 * Holds no state of its own apart from the scroll position. Loading, refreshing, the filter, the
 * confirm dialog and messages all come from state, and every user action is passed back through a
 * callback.
 */
@Composable
fun EnrollmentsScreen(
    state: EnrollmentsState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onSelectFilter: (Int) -> Unit,
    onRequestCancel: (EnrollmentDetail) -> Unit,
    onOpenEnrollment: (EnrollmentDetail) -> Unit,
    onDismissCancelConfirm: () -> Unit,
    onCancel: (String) -> Unit,
    onOpenTasks: () -> Unit,
    onOpenFeedback: () -> Unit,
    onConsumeMessage: () -> Unit,
    service: TaskService? = null,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val listState = rememberLazyListState()
    // 最后一个可见项距列表末尾不足 3 项时视为接近底部
    val nearEnd by remember {
        // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
        // frame. For example, with 20 items and last visible index 17, the check 17 >= 20 - 3 is
        // true. With no items, total is 0, so the result is false and an empty list never asks for
        // more.
        derivedStateOf {
            val lastVisible = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            val total = listState.layoutInfo.totalItemsCount
            total > 0 && lastVisible >= total - 3
        }
    }
    // distinctUntilChanged means onLoadMore fires once per change from false to true, not again
    // while the list stays near the end. snapshotFlow also emits the first value, so a list short
    // enough to sit near its end at first layout requests the next page right away.
    LaunchedEffect(listState) {
        snapshotFlow { nearEnd }.distinctUntilChanged().collect { if (it) onLoadMore() }
    }

    // Filtering happens on the loaded pages only. The lazy list, and so the near-end check, counts
    // the filtered items rather than everything that has been loaded.
    val visible = state.items.filter { it.matchesFilter(state.filterIndex) }
    val messages = LocalAppMessage.current
    // Keyed on the message itself. Calling onConsumeMessage after showing it lets the caller clear
    // it, so the same text sent again later passes through null and triggers the effect a second
    // time.
    LaunchedEffect(state.message) {
        state.message?.let {
            messages.show(it)
            onConsumeMessage()
        }
    }

    Column(
        modifier.fillMaxSize().background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar(title = "我的报名", onBackClick = onBack)
        Spacer(Modifier.height(AppTheme.spacing.cardGap))
        FilterRow(
            options = filterTabs,
            selectedIndex = state.filterIndex,
            onSelect = onSelectFilter,
            modifier = Modifier.pageWidth().padding(horizontal = AppTheme.spacing.padX),
        )
        Spacer(Modifier.height(AppDimens.spaceLg))
        // weight(1f) lets the refresh area take all the height left below the nav bar and the
        // filter row.
        RefreshBox(state.refreshing, onRefresh, Modifier.weight(1f).fillMaxWidth()) {
            // Order matters. Loading wins over everything. A full-screen error appears only when
            // no items are loaded; an error that arrives with items present leaves the list on
            // screen.
            when {
                state.loading -> Column(Modifier.pageWidth().padding(horizontal = AppTheme.spacing.padX)) {
                    LoadingState()
                }
                state.error != null && state.items.isEmpty() ->
                    ErrorState(state.error, onRefresh, modifier = Modifier.fillMaxSize())
                else -> {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.pageWidth().navigationBarsPadding(),
                        contentPadding = PaddingValues(
                            start = AppTheme.spacing.padX,
                            end = AppTheme.spacing.padX,
                            bottom = AppDimens.pageBottom,
                        ),
                        verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap),
                    ) {
                        // When the current filter matches nothing, only the empty-state item is
                        // added. Otherwise each card is keyed by idOrPlaceholder with its index
                        // and shares one content type, which lets the lazy list reuse card
                        // layouts.
                        if (visible.isEmpty()) EmptyStateItem(state, onOpenTasks)
                        else itemsIndexed(
                            items = visible,
                            key = { i, item -> idOrPlaceholder(item.id, i) },
                            contentType = { _, _ -> "enrollment" },
                        ) { _, item ->
                            EnrollmentCard(
                                enrollment = item,
                                onCancel = { onRequestCancel(item) },
                                onOpen = { onOpenEnrollment(item) },
                                onFeedback = onOpenFeedback,
                                service = service,
                                onSubmitted = onRefresh,
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog is driven by state.confirmItem rather than local state, so it survives
    // recomposition, and the caller controls when it closes. onConfirm does not clear it.
    state.confirmItem?.let { item ->
        ConfirmDialog(
            title = "撤回报名？",
            message = "撤回后名额立即释放且不可恢复，需要时可以重新报名（如仍有名额）。",
            confirmText = "撤回报名",
            danger = true,
            loading = state.cancelling,
            onConfirm = { onCancel(item.id) },
            onDismiss = onDismissCancelConfirm,
            extra = {
                KeyValueRow("任务", item.taskTitle, emphasized = true)
                if (item.rewardAmount > 0) {
                    // The reward row is skipped when rewardAmount is 0 or less, so enrollments
                    // without a reward show only the task title.
                    KeyValueRow("任务奖励", "${formatAmountRange(item.rewardAmount, item.rewardMaxAmount)} 金豆")
                }
            },
        )
    }
}

/** 回执未到时的提示条。 */
@Composable
private fun ReceiptPendingNotice() {
    NoticeBar(
        text = "回执还没到，可以先去做别的；到账后流水会多一条「任务奖励」。",
        style = BannerStyle.Brand,
        leadingIcon = { Icon(AppIcons.Clock, contentDescription = null) },
    )
}

/** 单条报名卡。 */
@Composable
private fun EnrollmentCard(
    enrollment: EnrollmentDetail,
    onCancel: () -> Unit,
    onOpen: () -> Unit,
    onFeedback: () -> Unit,
    service: TaskService?,
    onSubmitted: () -> Unit,
) {
    val colors = AppTheme.colors
    // Tapping the card opens the enrollment. The feedback and cancel buttons inside it have their
    // own handlers.
    AppCard(onClick = onOpen) {
        Row(verticalAlignment = Alignment.Top) {
            Text(
                enrollment.taskTitle,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                style = AppTheme.typography.h3,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(AppDimens.spaceMd))
            StateChip(enrollment.formatReward(), enrollment.chipStyle())
        }

        Spacer(Modifier.height(AppDimens.spaceMd))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f, fill = false) lets a long date shrink and ellipsize without claiming
            // extra space, so the amount or status note to its right stays visible.
            Text(
                "报名时间 ${formatText(enrollment.createdAt)}",
                modifier = Modifier.weight(1f, fill = false),
                color = colors.textTertiary,
                style = AppTheme.typography.body,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.width(AppDimens.spaceMd))
            // 已返奖显示入账金豆；已取消/已过期/已驳回显示说明；其余状态显示任务奖励范围。
            when (enrollment.status) {
                "REWARDED" -> CoinText(
                    amount = enrollment.rewardedAmount ?: enrollment.rewardAmount,
                    coinSize = CoinSize.Sm,
                    iconTint = colors.gold,
                )
                "CANCELED" -> StatusNote("已取消，名额已释放")
                "EXPIRED" -> StatusNote(enrollment.rewardedAmount?.let { "已入账 ${formatAmount(it)} 金豆 · 后续过期" } ?: "执行期限已过")
                "REJECTED" -> StatusNote(enrollment.rewardedAmount?.let { "已入账 ${formatAmount(it)} 金豆" } ?: "未入账")
                else -> CoinText(
                    text = formatAmountRange(enrollment.rewardAmount, enrollment.rewardMaxAmount),
                    coinSize = CoinSize.Sm,
                    textColor = colors.textTertiary,
                )
            }
        }

        // progressSteps returns an empty list for staged tasks and for the REJECTED, EXPIRED,
        // CANCELED and unknown statuses. In those cases both the spacer and the timeline are left
        // out.
        val steps = enrollment.progressSteps()
        if (steps.isNotEmpty()) {
            Spacer(Modifier.height(AppDimens.spaceLg))
            Timeline(steps)
        }
        // The pending-receipt hint is only for unstaged tasks in SUBMITTED or VERIFIED, the two
        // statuses whose timeline shows a step still waiting.
        if (enrollment.stages.isEmpty() &&
            (enrollment.status == "SUBMITTED" || enrollment.status == "VERIFIED")
        ) {
            Spacer(Modifier.height(AppDimens.spaceLg))
            ReceiptPendingNotice()
        }

        // A blank reason counts as none, so neither the notice nor the feedback button appears for
        // whitespace-only text.
        val rejectReason = enrollment.rejectReason?.takeIf { it.isNotBlank() }
        if (rejectReason != null) {
            Spacer(Modifier.height(AppDimens.spaceLg))
            RejectNotice(rejectReason)
            Spacer(Modifier.height(AppDimens.spaceMd))
            AppButton("反馈验收问题", onFeedback, Modifier.fillMaxWidth(), ButtonVariant.Outline, ButtonSize.Md)
        }

        // The card shows only the first receipt; the detail screen lists them all. The REJECTED
        // flag is passed so the row shows a failure even when the receipt itself is marked
        // verified.
        enrollment.receipts.firstOrNull()?.let { receipt ->
            Spacer(Modifier.height(AppDimens.spaceLg))
            ReceiptRow(receipt, enrollment.status == "REJECTED")
        }
        // onRefresh is passed as onSubmitted, so submitting stage evidence from a card reloads the
        // whole list.
        TaskStageEvidence(enrollment.id, enrollment.stages, service, onSubmitted)

        // The button only calls onRequestCancel for this item. The actual cancel runs later, from
        // the dialog's onConfirm.
        if (enrollment.isCancellable()) {
            Spacer(Modifier.height(AppDimens.spaceLg))
            AppButton("撤回报名", onCancel, variant = ButtonVariant.Danger, size = ButtonSize.Sm)
        }
    }
}

@Composable
private fun StatusNote(text: String) {
    // softWrap = false together with maxLines = 1 keeps long notes such as the
    // credited-then-expired text on one line, cut off with an ellipsis.
    Text(
        text = text,
        color = AppTheme.colors.textTertiary,
        style = AppTheme.typography.body,
        maxLines = 1,
        softWrap = false,
        overflow = TextOverflow.Ellipsis,
    )
}

/** 回执行：图标 + 编号 + 核验状态。 */
@Composable
private fun ReceiptRow(receipt: EnrollmentReceipt, rejected: Boolean) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.accentSoftBackground, RoundedCornerShape(AppDimens.radiusLg))
            .padding(horizontal = AppDimens.spaceLg, vertical = AppDimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // All three when blocks in this row use the same order: a rejected enrollment overrides
        // the receipt's verified flag. Change the icon, tint and chip together so they stay
        // consistent.
        val icon = when {
            rejected -> AppIcons.XCircle
            receipt.verified -> AppIcons.CheckCircle
            else -> AppIcons.Clock
        }
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = when {
                rejected -> colors.danger
                receipt.verified -> colors.success
                else -> colors.textTertiary
            },
        )
        Spacer(Modifier.width(AppDimens.spaceMd))
        Text(
            text = "回执",
            color = colors.textSecondary,
            style = AppTheme.typography.body,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(AppDimens.spaceSm))
        // weight(1f) gives the abbreviated number the space left over, which pushes the state chip
        // to the right edge.
        Text(
            text = abbreviateId(receipt.receiptId),
            modifier = Modifier.weight(1f),
            color = colors.textTertiary,
            style = AppTheme.typography.body,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
        )
        StateChip(
            text = when {
                rejected -> "未通过"
                receipt.verified -> "已核验"
                else -> "待核验"
            },
            tone = when {
                rejected -> BannerStyle.Danger
                receipt.verified -> BannerStyle.Success
                else -> BannerStyle.Muted
            },
        )
    }
}

/** 驳回原因通知条。 */
@Composable
private fun RejectNotice(reason: String) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.dangerBg, RoundedCornerShape(AppDimens.radiusSm))
            .border(1.dp, colors.danger.copy(alpha = 0.25f), RoundedCornerShape(AppDimens.radiusSm))
            .padding(horizontal = AppDimens.spaceXl, vertical = AppDimens.spaceLg),
    ) {
        Text(
            text = "驳回原因",
            color = colors.danger,
            style = AppTheme.typography.body.copy(fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.height(AppDimens.spaceSm))
        Text(
            text = reason,
            color = colors.danger,
            style = AppTheme.typography.body,
        )
    }
}

/**
 * Statuses not listed in either group, such as unknown values, appear only when filterIndex is not
 * 1 or 2.
 */
private fun EnrollmentDetail.matchesFilter(filterIndex: Int): Boolean = when (filterIndex) {
    1 -> status == "ENROLLED" || status == "SUBMITTED" || status == "VERIFIED"
    2 -> status == "REWARDED" || status == "REJECTED" || status == "EXPIRED" || status == "CANCELED"
    else -> true
}

/** 过长的编号保留首尾，中间以省略号代替。 */
fun abbreviateId(id: String, head: Int = 9, tail: Int = 4): String =
    if (id.length > head + tail + 1) "${id.take(head)}…${id.takeLast(tail)}" else id

/**
 * EXPIRED, CANCELED and any unrecognised status fall back to Muted.
 */
private fun EnrollmentDetail.chipStyle(): BannerStyle = when (status) {
    "ENROLLED", "VERIFIED", "SUBMITTED" -> BannerStyle.Brand
    "REJECTED" -> BannerStyle.Danger
    "REWARDED" -> BannerStyle.Success
    else -> BannerStyle.Muted
}

/** 报名进度步骤；分步任务、已驳回及其余终态不显示。 */
private fun EnrollmentDetail.progressSteps(): List<TimelineStep> {
    // Staged tasks never get this timeline. Their progress is shown by TaskStageEvidence instead.
    if (stages.isNotEmpty()) return emptyList()
    val reportedAt = DateFormats.formatDateTime(createdAt)
    // updatedAt stands in as the submission time, so for VERIFIED or REWARDED it shows the latest
    // update rather than the moment of submission.
    val submittedAt = DateFormats.formatDateTime(updatedAt)
    // receiptAt is null when there are no receipts or the first one has no createdAt. The verified
    // steps then fall back to submittedAt.
    val receiptAt = receipts.firstOrNull()?.createdAt?.let { DateFormats.formatDateTime(it) }
    val deadline = "执行截止 ${formatText(executeDeadline)}"
    val reported = TimelineStep("已报名", "$reportedAt · 名额已占用", TimelineState.Done)
    val submitted = TimelineStep("已提交（三方已收到执行结果）", submittedAt, TimelineState.Done)
    // For example, SUBMITTED yields four steps: reported and submitted as Done, waiting for the
    // receipt as Current, and automatic crediting with the deadline as Pending.
    return when (status) {
        "ENROLLED" -> listOf(
            reported,
            TimelineStep("去三方场景完成执行", deadline, TimelineState.Current),
            TimelineStep(
                "执行结果回传后自动验收",
                "验收通过后奖励入账",
                TimelineState.Pending,
            ),
        )
        "SUBMITTED" -> listOf(
            reported,
            submitted,
            TimelineStep("等待回执验收", null, TimelineState.Current),
            TimelineStep("验收通过后自动入账", deadline, TimelineState.Pending),
        )
        "VERIFIED" -> listOf(
            reported,
            submitted,
            TimelineStep("回执验收通过", receiptAt ?: submittedAt, TimelineState.Success),
            TimelineStep("金豆发放中，稍后到账", null, TimelineState.Current),
        )
        "REJECTED" -> emptyList()
        "REWARDED" -> listOf(
            reported,
            submitted,
            TimelineStep("回执验收通过", receiptAt ?: submittedAt, TimelineState.Success),
            TimelineStep(
                "金豆已入账 +${formatAmount((rewardedAmount ?: rewardAmount))}",
                "$submittedAt · 可在金豆流水核对",
                TimelineState.Success,
            ),
        )
        else -> emptyList() // EXPIRED / CANCELED
    }
}

/** 是否可撤回：仅已报名、分步均未开始且执行期限未过。 */
internal fun EnrollmentDetail.isCancellable(): Boolean {
    // 撤回仅在已报名时可用；没有执行截止时间时不受期限限制
    if (status != "ENROLLED") return false
    // Any stage that has a provider result, any submission, or a status other than "PENDING"
    // counts as started and blocks withdrawal.
    if (stages.isNotEmpty() && stages.any { it.providerResult != null || it.submissions.isNotEmpty() || it.status != "PENDING" }) return false
    // A missing or unparsable deadline makes the enrollment cancellable, with no time limit.
    val deadline = DateFormats.parseInstant(executeDeadline) ?: return true
    // Strict comparison: once the current time reaches the deadline, the enrollment can no longer
    // be cancelled. The check runs only during composition, so the button stays visible until the
    // next recomposition after the deadline passes.
    return deadline.toEpochMilli() > System.currentTimeMillis()
}

/**
 * Unlike the list, this screen owns its cancel dialog flag, and onRetry serves for the first load,
 * for the refresh button and for stage submissions.
 */
@Composable
fun EnrollmentDetailScreen(
    state: EnrollmentDetailState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    service: TaskService? = null,
    modifier: Modifier = Modifier,
    onOpenTask: (String) -> Unit = {},
    onCancel: () -> Unit = {},
) {
    val colors = AppTheme.colors
    var showCancelConfirm by remember { mutableStateOf(false) }
    if (showCancelConfirm) {
        // onConfirm closes the dialog before calling onCancel. The dialog has no loading state, so
        // repeated taps cannot happen while it is open.
        ConfirmDialog(
            title = "取消报名",
            message = "取消后将释放名额，是否继续？",
            confirmText = "取消报名",
            onConfirm = { showCancelConfirm = false; onCancel() },
            onDismiss = { showCancelConfirm = false },
        )
    }
    Column(
        modifier.fillMaxSize().background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar(title = "报名进度", onBackClick = onBack)
        // The error check comes before the detail, so an error hides any detail already loaded. If
        // the state is not loading, has no error and has no detail, only the nav bar is drawn.
        when {
            state.loading -> Column(Modifier.pageWidth().padding(AppTheme.spacing.padX)) { LoadingState() }
            state.error != null -> ErrorState(state.error, onRetry, modifier = Modifier.fillMaxSize())
            state.detail != null -> {
                val d = state.detail
                ScrollColumn(Modifier.navigationBarsPadding().padding(horizontal = AppTheme.spacing.padX)) {
                    StateChip(d.formatReward(), d.chipStyle())
                    Spacer(Modifier.height(14.dp))
                    Text(d.taskTitle, color = colors.textPrimary, style = AppTheme.typography.headline.copy(fontSize = 25.sp, lineHeight = 37.5.sp))
                    Spacer(Modifier.height(24.dp))
                    AppCard {
                        // The amount row appears only when enrollmentAmount is positive; the
                        // enrollment period row is always shown.
                        d.enrollmentAmount()
                            .takeIf { it > 0 }
                            ?.let { amount -> KeyValueRow(TaskContent.taskAmountRow, "${formatAmount(amount)} 金豆") }
                        KeyValueRow(TaskContent.enrollmentSpan, "${DateFormats.formatDateTime(d.createdAt)} 至 ${formatText(d.executeDeadline)}")
                    }
                    Spacer(Modifier.height(12.dp))
                    AppListRow(label = "查看任务执行指引", icon = AppIcons.Checklist, onClick = { onOpenTask(d.taskId) })
                    // This notice is only for unstaged tasks, matching the card's pending-receipt
                    // hint.
                    if (d.stages.isEmpty()) {
                        NoticeBar("完成第三方要求后，等待合作方回执核验。")
                    }
                    Spacer(Modifier.height(16.dp))
                    // Uses the same isCancellable rule as the list card: ENROLLED, no started
                    // stage, and a deadline that has not passed.
                    if (d.isCancellable()) AppBlockButton("取消报名", { showCancelConfirm = true }, variant = ButtonVariant.Text)
                    AppBlockButton("刷新验收进度", onRetry, variant = ButtonVariant.Ghost)
                    TaskStageEvidence(d.id, d.stages, service, onRetry)
                    // The receipts section is left out entirely when there are none. Every receipt
                    // gets the same rejected flag, taken from the enrollment status.
                    d.receipts.takeIf { it.isNotEmpty() }?.let { receipts ->
                        Spacer(Modifier.height(AppTheme.spacing.sectionGap))
                        SectionLabel("回执")
                        Spacer(Modifier.height(AppDimens.spaceMd))
                        AppCard(style = CardStyle.Flat) {
                            receipts.forEach { receipt -> ReceiptRow(receipt, d.status == "REJECTED") }
                        }
                    }
                }
            }
        }
    }
}
