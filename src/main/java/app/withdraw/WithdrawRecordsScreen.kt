/*
 * Renders a withdrawal records screen that switches between a list of withdrawals and a full-page
 * detail for one record, chosen by a saveable selected id. The detail view shows the status,
 * amount and key-value info, a footer hint taken from the record's progress timeline, and action
 * buttons gated by the record's flags and by the state's busy id. Cancel and expedite confirmation
 * dialogs are drawn after either view whenever the state carries an item to confirm, and their
 * confirm callbacks receive that item's id. Extension members below map the status strings to chip
 * text, banner tone, speed label and the timeline steps.
 */
package app.withdraw

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dates.DateFormats
import app.model.FeatureType
import app.model.Withdrawal
import app.locals.LocalAppContext
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppCard
import app.ui.components.AppNavBar
import app.ui.components.BannerStyle
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.KeyValueRow
import app.ui.components.AppListRow
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.MoneyFormatKt
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.StateChip
import app.ui.components.TimelineState
import app.ui.components.TimelineStep
import app.ui.components.idOrPlaceholder
import app.ui.components.pageWidth
import app.ui.components.tappable

// 提现记录页：列表 + 单笔详情（状态 / 加速 / 撤回 / 确认收款）；详情单独整页。

// ─── 页面 ────────────────────────────────────────────────────
@Composable
fun WithdrawRecordsScreen(
  state: WithdrawRecordsState,
  onOpenWithdraw: () -> Unit,
  onRequestCancel: (String) -> Unit,
  onDismissCancelConfirm: () -> Unit,
  onCancel: (String) -> Unit,
  onRequestExpedite: (String) -> Unit,
  onDismissExpediteConfirm: () -> Unit,
  onExpedite: (String) -> Unit,
  onConfirmReceipt: (Withdrawal) -> Unit,
  onConsumeMessage: () -> Unit,
  onBack: () -> Unit,
  onRetry: () -> Unit,
  modifier: Modifier = Modifier,
  initialSelectedId: String? = null
) {
  val colors = AppTheme.colors
  val message = LocalAppMessage.current
  // The effect restarts only when state.message changes, so each new non-null message is shown
  // once and then reported through onConsumeMessage.
  LaunchedEffect(state.message) {
    state.message
      ?.let {
        message.show(it)
        onConsumeMessage()
      }
  }
  val canWithdraw = LocalAppContext.current.isEnabled(FeatureType.Withdraw)
  // rememberSaveable keeps the selection across recreation; initialSelectedId is only read on the
  // first composition.
  var selectedId by rememberSaveable { mutableStateOf(initialSelectedId) }
  // The record is looked up again in the current items on every recomposition. If the id is
  // absent, for example while items are empty, the list view is shown but selectedId stays set, so
  // the detail returns once the record is back.
  val selected = state.items.firstOrNull { it.id == selectedId }
  if (selected != null) {
    // 系统返回只关闭当前详情。
    BackHandler { selectedId = null }
    Column(
      Modifier
        .fillMaxSize()
        .background(colors.background),
      Arrangement.Top,
      Alignment.Start
    ) {
      AppNavBar(title = "提现详情", onBackClick = { selectedId = null })
      ScrollColumn(Modifier.padding(horizontal = AppTheme.spacing.padX, vertical = 0.dp)) {
        // 核心信息（顶部高权重）：状态 + 金额（字号约屏宽 10%）+ "提现至微信零钱"。
        Column(
          Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
          horizontalAlignment = Alignment.CenterHorizontally
        ) {
          StateChip(selected.statusText, selected.statusTone)
          Spacer(Modifier.height(14.dp))
          // The font size follows screen width, e.g. 360 dp wide gives 36 sp.
          Text(
            "¥ ${MoneyFormatKt.formatCents(selected.amountFen)}",
            color = colors.textPrimary,
            style = AppTheme.typography.display.copy(
              fontSize = (LocalConfiguration.current.screenWidthDp * 0.1f).sp
            )
          )
          Spacer(Modifier.height(14.dp))
          Text(
            "提现至微信零钱",
            color = colors.textSecondary,
            style = AppTheme.typography.body
          )
        }
        Spacer(Modifier.height(24.dp))
        // 次级信息：单号 / 时间 / 到账方式 / 处理原因
        AppCard {
          KeyValueRow(key = "提现单号", value = selected.id)
          KeyValueRow(
            key = "申请时间",
            value = DateFormats.formatDateTime(selected.createdAt)
          )
          KeyValueRow(
            key = "预计到账",
            value = DateFormats.formatDateTime(selected.expectedPaidAt)
          )
          // Paid time and speed label appear only once paidAt is set, since the elapsed time only
          // makes sense after payout.
          if (selected.paidAt != null) {
            KeyValueRow(
              key = "到账时间",
              value = DateFormats.formatDateTime(selected.paidAt)
            )
            KeyValueRow(key = "到账方式", value = selected.speedLabel)
          }
          if (selected.failReason != null) KeyValueRow(
            key = "处理原因",
            value = selected.failReason
          )
        }
        // 操作（状态动作）区：
        //   - 待确认收款 → 确认微信收款
        //   - 可撤回 → 撤回申请（次级风格 Ghost）
        //   - 可加速 → 看视频加速到账（次级风格 Ghost）
        Spacer(Modifier.height(12.dp))
        // Waiting-for-confirmation wins; otherwise the text comes from the last Current step of
        // the timeline, e.g. a non-expedited APPROVED record yields "免审自动通过", and PAID or failed
        // records have no Current step, so statusLabel is used.
        val footerHint =
          if (selected.isWaitingUserConfirm) {
            "请确认微信收款后返回刷新到账状态。"
          } else selected
            .buildTimeline()
            .lastOrNull { it.state == TimelineState.Current }
            ?.time ?: selected.statusLabel
        NoticeBar(footerHint)
        if (selected.isWaitingUserConfirm) {
          // Each action button is disabled while busyId equals this record's id, so a second tap
          // cannot start another request for it.
          AppBlockButton(
            "确认微信收款",
            { onConfirmReceipt(selected) },
            enabled = state.busyId != selected.id
          )
        }
        if (selected.isPending) {
          // This only calls onRequestCancel; onCancel is called from the confirmation dialog
          // below, which is drawn when state.confirmCancelItem is set.
          AppBlockButton(
            "撤回申请",
            { onRequestCancel(selected.id) },
            variant = app.ui.components.ButtonVariant.Ghost,
            enabled = state.busyId != selected.id
          )
        }
        // 看视频加速：可加速、有加速位且规则开启时展示
        if (selected.isExpediteAvailable &&
          state.expediteSlot != null &&
          state.rules?.expediteEnabled == true
          ) {
          // As with cancel, the tap only requests confirmation; onExpedite is called from the
          // expedite dialog.
          AppBlockButton(
            "看视频加速到账",
            { onRequestExpedite(selected.id) },
            variant = app.ui.components.ButtonVariant.Ghost,
            enabled = state.busyId != selected.id
          )
        }
        Spacer(Modifier.height(12.dp))
        // Refresh reuses onRetry and stays disabled while a load is running.
        AppBlockButton("刷新到账状态", onRetry, enabled = !state.loading)
      }
    }
  } else
    Column(
      modifier.fillMaxSize().background(colors.background),
      Arrangement.Top,
      Alignment.CenterHorizontally
    ) {
      // The "再提一笔" action is added to the nav bar only when the Withdraw feature is enabled.
      AppNavBar("提现记录", onBackClick = onBack) {
        if (canWithdraw)
          Text(
            "再提一笔",
            color = colors.accent,
            style = AppTheme.typography.body,
            modifier = Modifier
              .tappable(onClick = onOpenWithdraw)
              .padding(
                horizontal = AppDimens.spaceMd,
                vertical = AppDimens.spaceSm
              )
          )
      }
      when {
        // Branch order matters: loading hides everything even when items exist, and an error is
        // shown only when there are no items, so an error with earlier items still shows the list.
        state.loading -> Column(
          Modifier.padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceXxl)
        ) { LoadingState() }
        state.error != null && state.items.isEmpty() ->
          ErrorState(
            state.error,
            onRetry,
            Modifier.fillMaxSize()
          )
        // The subtitle uses the first tier's amount when rules exist and have tiers; otherwise the
        // fallback text is used. When withdrawals are disabled, null is passed as the action
        // label.
        state.items.isEmpty() ->
          EmptyState(
            "还没有提现记录",
            Modifier,
            // 副标题：有档位时提示首档提现门槛
            state.rules
              ?.takeIf { it.tiers.isNotEmpty() }
              ?.let {
                "金豆会自动转成红包，红包满 ¥" + MoneyFormatKt.formatCents(it.tiers.first().amountFen) + " 即可提现到微信零钱"
              }
              ?: "金豆自动转成红包后即可提现",
            app.ui.components.AppIcons.Wallet,
            if (canWithdraw) "去提现" else null,
            onOpenWithdraw
          )
        else ->
          LazyColumn(
            Modifier.pageWidth(),
            contentPadding = PaddingValues(
              start = AppTheme.spacing.padX,
              top = AppTheme.spacing.contentTop,
              end = AppTheme.spacing.padX,
              bottom = AppDimens.pageBottom
            ),
            verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.cardGap)
          ) {
            // Rows are keyed through idOrPlaceholder with the index; tapping a row sets
            // selectedId, which switches to the detail view on the next recomposition.
            itemsIndexed(
              state.items,
              key = { index, withdrawal -> idOrPlaceholder(withdrawal.id, index) }
            ) { _, withdrawal ->
              // 每行不用复杂卡片, 纯文字行 + chevron
              AppListRow(
                label = "¥ ${MoneyFormatKt.formatCents(withdrawal.amountFen)}",
                subtitle = null,
                icon = app.ui.components.AppIcons.Wallet,
                value = DateFormats.formatDateTime(withdrawal.createdAt),
                showChevron = true,
                onClick = { selectedId = withdrawal.id },
                trailing = { StateChip(withdrawal.statusText, withdrawal.statusTone) }
              )
            }
          }
      }
    }
  // 撤回确认弹窗
  state.confirmCancelItem?.let { item ->
    val busy = state.busyId == item.id
    // The dialog shows loading while this item is busy; it is placed after both branches so it can
    // appear over the list or the detail.
    app.ui.components.ConfirmDialog(
      title = "撤回这笔提现？",
      message = "撤回后本次提现取消，金额立即退回红包余额；需要时可以重新申请。",
      onConfirm = { onCancel(item.id) },
      onDismiss = onDismissCancelConfirm,
      confirmText = "撤回申请",
      danger = true,
      loading = busy
    ) {
      app.ui.components.KeyValueRow(key = "提现金额", value = "¥" + MoneyFormatKt.formatCents(item.amountFen), emphasized = true)
      // The original expected time row is skipped when expectedPaidAt is null or blank.
      if (!item.expectedPaidAt.isNullOrBlank()) {
        app.ui.components.KeyValueRow(
          key = "原预计到账",
          value = DateFormats.formatDateTime(item.expectedPaidAt)
        )
      }
    }
  }
  // 加速确认弹窗
  state.confirmExpediteItem?.let { item ->
    val rules = state.rules
    val busy = state.busyId == item.id
    app.ui.components.ConfirmDialog(
      title = "看视频加速到账？",
      message = buildString {
        append("加速后立即发起打款，不用等满")
        // The hour count is added only when positive, e.g. 24 gives "…不用等满 24 小时；…"; otherwise the
        // sentence runs on without it.
        if (rules?.expectedHours != null && rules.expectedHours > 0) append(" ${rules.expectedHours} 小时")
        append("；每笔订单限 1 次，需要完整看完一次激励视频。")
      },
      onConfirm = { onExpedite(item.id) },
      onDismiss = onDismissExpediteConfirm,
      confirmText = "看视频并加速",
      loading = busy
    ) {
      app.ui.components.KeyValueRow(key = "提现金额", value = "¥" + MoneyFormatKt.formatCents(item.amountFen), emphasized = true)
      // The daily limit row is hidden when rules are missing or the limit is 0 or less.
      if (rules != null && rules.expediteDailyLimit > 0) {
        app.ui.components.KeyValueRow(
          key = "每日可加速",
          value = "${rules.expediteDailyLimit} 次"
        )
      }
      // The review row needs a positive threshold and an amount at or above it, e.g. threshold
      // 50000 with amount 50000 shows it, while 49999 does not.
      if (rules != null && rules.reviewThresholdFen > 0 && item.amountFen >= rules.reviewThresholdFen) {
        app.ui.components.KeyValueRow(
          key = "人工审核",
          value = "大额单加速后仍需人工复核"
        )
      }
    }
  }
}

// 状态标签文案：加速单优先展示加速相关状态
val Withdrawal.statusText: String
  get() =
    if (isExpedited && status == "PENDING") "已加速·待审核"
    else if (isExpedited && isActive) "加速打款中"
    else statusLabel

/**
 * The first matching case wins, so an expedited record that is still active is Gold whatever its
 * status; unlisted statuses such as REFUNDED or CANCELED become Muted.
 */
val Withdrawal.statusTone: BannerStyle
  get() = when {
    isExpedited && isActive -> BannerStyle.Gold
    status == "PAID" -> BannerStyle.Success
    status == "FAILED" || status == "REJECTED" -> BannerStyle.Danger
    status == "PENDING" || status == "APPROVED" || status == "TRANSFERRING" -> BannerStyle.Brand
    else -> BannerStyle.Muted
  }

// 用时文案（小时 / 分）；无用时或不大于 0 时返回 null
private fun Withdrawal.elapsedText(): String? {
  // Whole hours and leftover minutes, with seconds dropped: 5400 gives "1 小时 30 分", 7200 gives "2
  // 小时", 59 gives "0 分".
  val seconds = elapsedSeconds ?: return null
  if (seconds <= 0) return null
  val hours = seconds / 3600
  val minutes = seconds % 3600 / 60
  return if (hours > 0 && minutes > 0) "$hours 小时 $minutes 分"
  else if (hours > 0) "$hours 小时"
  else "$minutes 分"
}

val Withdrawal.speedLabel: String
  get() {
    val mode = if (isExpedited) "加速" else "标准（未加速）"
    // Without a positive elapsed time only the mode is returned, e.g. "加速"; with 5400 seconds it
    // becomes "加速 · 用时 1 小时 30 分".
    val elapsed = elapsedText() ?: return mode
    return "$mode · 用时 $elapsed"
  }

// 按当前状态生成进度时间线
fun Withdrawal.buildTimeline(): List<TimelineStep> {
  // Steps are built in display order: submission, then the expedite step if any, then the steps
  // for the current status.
  val steps = ArrayList<TimelineStep>()
  steps.add(TimelineStep("已提交申请", DateFormats.formatDateTime(createdAt), TimelineState.Done))
  if (isExpedited) {
    steps.add(TimelineStep("已加速", DateFormats.formatDateTime(expeditedAt), TimelineState.Done))
  }
  val currentStatus = status
  // Each status branch adds at most one Current step, so the footer hint has at most one
  // candidate.
  if (currentStatus == "PENDING") {
    steps.add(
      TimelineStep(
        if (isExpedited) "等待人工审核" else "已提交，等待审核",
        if (isExpedited) "已进加速队列，大额仍需人工复核" else "金额已冻结，撤回后立即解冻",
        TimelineState.Current
      )
    )
    steps.add(TimelineStep("审核通过并打款", "到账微信零钱", TimelineState.Pending))
  } else if (currentStatus == "APPROVED") {
    steps.add(
      TimelineStep(
        "审核通过",
        if (isExpedited) "加速后免审放行" else "免审自动通过",
        TimelineState.Current
      )
    )
    steps.add(TimelineStep("微信打款处理中", "到账微信零钱", TimelineState.Pending))
  } else if (currentStatus == "FAILED" || currentStatus == "REJECTED" || currentStatus == "REFUNDED" ||
    currentStatus == "CANCELED") {
    // A final state other than PAID has no Current step, so footerHint shows its status label.
    steps.add(TimelineStep(statusLabel, failReason, TimelineState.Done))
  } else {
    // This branch takes PAID, TRANSFERRING and any other status string not matched above, and
    // always marks review as done.
    steps.add(TimelineStep("审核通过", null, TimelineState.Done))
    val payTitle = if (status == "PAID") "已打款" else "微信打款处理中"
    // The WeChat trade number is shown when present, otherwise the generic destination text.
    val payDetail = wxOutTradeNo?.let { "单号 $it" } ?: "到账微信零钱"
    // For anything else not PAID (TRANSFERRING) the payment step is the Current one, which is what
    // footerHint picks up.
    val payState = if (status != "PAID") TimelineState.Current else TimelineState.Done
    steps.add(TimelineStep(payTitle, payDetail, payState))
    if (status == "PAID") {
      // A PAID record ends with a Success step and has no Current step.
      steps.add(TimelineStep("已到账", DateFormats.formatDateTime(paidAt), TimelineState.Success))
    }
  }
  return steps
}
