/*
 * Draws the withdrawal page: a balance header, the payout account row, a grid of amount tiers, a
 * confirmation checkbox and the submit button, plus two confirmation dialogs. WithdrawScreen reads
 * everything from WithdrawState and reports each user action through a callback. Submit and unbind
 * take two steps: the first callback asks the caller to raise a dialog flag, and the dialog's
 * confirm callback performs the action. A lifecycle observer triggers a silent refresh on every
 * resume except the first, and a keyed effect shows and consumes one-off messages. TierCell
 * renders each tier with its own lock rules, which the submit check repeats.
 */
package app.withdraw

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.model.WithdrawTier
import app.model.FeatureType
import app.theme.AppTheme
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.AppIconButton
import app.ui.components.AppCard
import app.ui.components.AppBlockButton
import app.ui.components.AppButton
import app.ui.components.ButtonSize
import app.ui.components.ButtonVariant
import app.ui.components.AppCheckbox
import app.ui.components.ConfirmDialog
import app.ui.components.AppListRow
import app.ui.components.ScrollColumn
import app.ui.components.LoadingState
import app.ui.components.ErrorState
import app.ui.components.KeyValueRow
import app.ui.components.LocalAppMessage
import app.ui.components.MoneyFormatKt
import app.ui.components.NoticeBar
import app.ui.components.tappable
import app.locals.AppLocals

/**
 * Holds only two saveable values, the resume flag and the agreement checkbox, which survive
 * configuration changes and process recreation. Everything else comes from state, and every action
 * goes out through a callback.
 */
@Composable
fun WithdrawScreen(
    state: WithdrawState,
    onSelectTier: (Int) -> Unit,
    onRequestSubmit: () -> Unit,
    onDismissSubmitConfirm: () -> Unit,
    onSubmit: () -> Unit,
    onRequestUnbind: () -> Unit,
    onDismissUnbindConfirm: () -> Unit,
    onUnbind: () -> Unit,
    onConsumeMessage: () -> Unit,
    onOpenWechatBind: () -> Unit,
    onOpenRecords: () -> Unit,
    onBack: () -> Unit,
    onSilentRefresh: () -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    // Taken from the composition local, so messages go to whatever holder encloses this screen.
    val messageHolder = LocalAppMessage.current

    // 有提示消息时 show 一次再消费掉,避免重复弹提示。
    androidx.compose.runtime.LaunchedEffect(state.message) {
        // Keyed on the message value: showing then consuming clears it from state, so the same
        // text is not shown again on recomposition. Two identical messages in a row only show once
        // if the first is not consumed in between.
        state.message?.let {
            messageHolder.show(it)
            onConsumeMessage()
        }
    }

    // 未下发规则时视为已开启提现。
    val rulesDisabled = state.rules?.enabled == false
    // 本地判断提现功能是否可用。
    val canWithdraw = AppLocals.appContext.current.isEnabled(FeatureType.Withdraw)

    // 页面重新 resume 时触发静默刷新;首次进入的 ON_RESUME 由 skipFirstResume 跳过。
    var skipFirstResume by rememberSaveable { mutableStateOf(true) }
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on the lifecycle owner so a new owner gets a fresh observer; onDispose removes the old
    // one, otherwise a stale observer would keep firing refreshes after the screen leaves
    // composition.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // The first ON_RESUME after entering is the initial load, so it only clears the
                // flag; every later resume silently refreshes. Because the flag is
                // rememberSaveable, a recreated screen keeps it false and refreshes on its first
                // resume.
                if (!skipFirstResume) onSilentRefresh() else skipFirstResume = false
            }
        }
        // A lifecycle that is already resumed replays its events to a newly added observer. The
        // first ON_RESUME can therefore arrive at once, and skipFirstResume absorbs it.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // 用户是否已勾选确认收款账户
    var agreed by rememberSaveable { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The nav bar sits above the branch below, so back and the records icon stay usable during
        // loading and on the error screen.
        AppNavBar(
            title = "申请提现",
            onBackClick = onBack,
            actions = {
                AppIconButton(icon = AppIcons.Clock, contentDescription = "提现记录", onClick = onOpenRecords)
            },
        )

        // The dialogs further down sit outside this branch, so a raised dialog flag shows its
        // dialog even over the loading or error screen.
        when {
            // Loading wins over error: while loading is true the error screen is hidden even if an
            // error is set.
            state.loading -> LoadingState(modifier = Modifier.padding(top = AppTheme.spacing.sectionGap))
            // 首屏失败:整屏展示错误并提供重试。
            state.error != null -> ErrorState(
                message = state.error,
                onRetry = onRetry,
                modifier = Modifier.fillMaxSize(),
            )
            else -> ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
                // ---- 顶部居中: 标题 + 余额 + 到账时效 ----
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    androidx.compose.material3.Text(
                        "提现至微信零钱",
                        color = colors.textSecondary,
                        style = AppTheme.typography.body,
                    )
                    // The balance size is 9% of the screen width in sp, clamped to 30..42, with
                    // line height 1.4 times that. A 360dp screen gives 32.4sp with 45.36sp lines,
                    // and 300dp clamps to 30sp.
                    androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp))
                    // 余额字号随屏宽缩放, 限制在 30..42sp
                    androidx.compose.material3.Text(
                        "¥ ${MoneyFormatKt.formatCents(state.redPacketBalanceFen)}",
                        color = colors.textPrimary,
                        style = AppTheme.typography.display.copy(
                            fontSize = (LocalConfiguration.current.screenWidthDp * 0.09f).coerceIn(30f, 42f).sp,
                            lineHeight = ((LocalConfiguration.current.screenWidthDp * 0.09f).coerceIn(30f, 42f) * 1.4f).sp,
                        ),
                    )
                    androidx.compose.foundation.layout.Spacer(Modifier.height(12.dp))
                    // Without rules the arrival line reads 0 hours instead of being hidden.
                    androidx.compose.material3.Text(
                        "可用红包 · 预计 ${(state.rules?.expectedHours ?: 0)} 小时内到账",
                        color = colors.textSecondary,
                        style = AppTheme.typography.body,
                    )
                }
                // ---- 绑定微信账户卡 ----
                androidx.compose.foundation.layout.Spacer(Modifier.height(16.dp))
                // Zero content padding lets the list row fill the card edge to edge.
                AppCard(contentPadding = PaddingValues(0.dp))
                {
                    // Tapping the row opens binding whether or not an account is bound. Only a
                    // bound account gets the trailing unbind button, which calls onRequestUnbind
                    // to raise the confirmation first.
                    AppListRow(
                        label = "微信收款账户",
                        icon = AppIcons.WeChat,
                        value = state.wechat.displayName,
                        showChevron = true,
                        onClick = onOpenWechatBind,
                        // 已绑定时行尾给出解绑入口,先弹确认框
                        trailing = if (state.wechat.bound) {
                            { AppButton(text = "解绑", onClick = onRequestUnbind, variant = ButtonVariant.Text, size = ButtonSize.Sm) }
                        } else null,
                    )
                }

                // ---- 金额档位 Grid: 默认 2 列, 字体缩放 >= 1.5 时单列 ----
                androidx.compose.foundation.layout.Spacer(Modifier.height(20.dp))
                androidx.compose.material3.Text(
                    "选择提现金额",
                    color = colors.textPrimary,
                    style = AppTheme.typography.h3,
                )
                androidx.compose.foundation.layout.Spacer(Modifier.height(16.dp))
                // Reads the user's font scale from the current density, so a larger system text
                // size changes the column count.
                val fontScale = androidx.compose.ui.platform.LocalDensity.current.fontScale
                // At fontScale 1.5 or more the grid drops to a single column; below that it is two
                // per row. Five tiers with two columns chunk into rows of 2, 2 and 1.
                val columns = if (fontScale >= 1.5f) 1 else 2
                androidx.compose.foundation.layout.Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // chunked on an empty tier list gives no rows, leaving just the section title.
                    state.tiers.chunked(columns).forEach { row ->
                        androidx.compose.foundation.layout.Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Selection is matched by amount, so two tiers with the same amountFen
                            // would both look selected. enabled passes only the feature checks,
                            // and TierCell adds exhaustion and balance itself.
                            row.forEach { tier ->
                                TierCell(
                                    tier = tier,
                                    balanceFen = state.redPacketBalanceFen,
                                    selected = state.selectedTierFen == tier.amountFen,
                                    enabled = !rulesDisabled && canWithdraw,
                                    onClick = { onSelectTier(tier.amountFen) },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                            // 最后一行不满时用占位补齐, 保持各格等宽
                            repeat(columns - row.size) {
                                // With two columns and one tier left, one weighted spacer takes
                                // the missing slot, so the last cell keeps half width instead of
                                // stretching across the row.
                                androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }

                androidx.compose.foundation.layout.Spacer(Modifier.height(20.dp))
                // The agreement is local and saveable. Nothing here resets it when the tier
                // changes or after a submit.
                AppCheckbox(
                    checked = agreed,
                    onCheckedChange = { agreed = it },
                    text = "我确认提现至本人绑定的微信收款账户",
                )
                androidx.compose.foundation.layout.Spacer(Modifier.height(16.dp))

                // 可提交: 功能开放且有权限、已绑微信、已勾选确认、所选档位可用且当前未在提交中。
                val selectedTier = state.selectedTier
                // Mirrors TierCell's own lock rules (exhausted, over balance, rules off, no
                // permission) and adds binding, the checkbox and the in-flight submit, so a tier
                // that renders clickable can still leave the button disabled. Keep both sets of
                // checks in step when changing either.
                val canSubmit =
                    !rulesDisabled && canWithdraw && state.wechat.bound &&
                            agreed && selectedTier != null && !selectedTier.isExhausted &&
                            selectedTier.amountFen <= state.redPacketBalanceFen && !state.submitting
                // 提示文案:优先展示 fieldError,否则按状态给出引导。
                androidx.compose.material3.Text(
                    state.fieldError
                        ?: when {
                            // fieldError from state overrides every hint. After it comes the
                            // feature check, then binding, then the tier.
                            rulesDisabled || !canWithdraw -> "提现功能暂未开放"
                            // This shows only when the feature is open, so an unbound user on a
                            // closed feature sees the closed message instead.
                            !state.wechat.bound -> "请先绑定本人微信收款账户"
                            // Same tier checks as canSubmit but without agreed, bound or
                            // submitting, so a valid pick shows its amount even before the
                            // checkbox is ticked. An exhausted or over-balance selection falls
                            // through to the generic prompt.
                            selectedTier != null && !selectedTier.isExhausted &&
                                    selectedTier.amountFen <= state.redPacketBalanceFen ->
                                "已选择 ¥ ${MoneyFormatKt.formatCents(selectedTier.amountFen)}，到账结果可在提现记录中查看"
                            else -> "请选择提现金额并确认收款账户"
                        },
                    color = colors.textSecondary,
                    style = AppTheme.typography.body.copy(fontSize = 13.sp, lineHeight = 22.1.sp),
                )
                androidx.compose.foundation.layout.Spacer(Modifier.height(16.dp))

                // The button only asks for confirmation; the actual submit runs from the dialog's
                // confirm.
                AppBlockButton(
                    text = if (state.submitting) "申请中…" else "确认申请提现",
                    onClick = onRequestSubmit,
                    enabled = canSubmit,
                )
                // The notice bar always shows at the bottom of the content, whatever the selection
                // or binding.
                androidx.compose.foundation.layout.Spacer(Modifier.height(16.dp))

                NoticeBar(
                    text = "申请后冻结红包；失败按处理结果退回余额。同一时间仅能有一笔在途提现。",
                )
            }
        }
    }

    // 确认提现弹窗,显隐由 state.confirmApply 控制。
    if (state.confirmApply) {
        // Empty suffix when nothing is selected, giving a title with no amount.
        val amountSuffix = state.selectedTierFen?.let { " ¥" + MoneyFormatKt.formatCents(it) }.orEmpty()
        // Confirm calls onSubmit and dismiss calls onDismissSubmitConfirm. The dialog shows its
        // loading state while submitting, and the amount row falls back to "-" when nothing is
        // selected.
        ConfirmDialog(
            title = "确认提现$amountSuffix？",
            message = "提交后从红包余额冻结，审核通过后打款到微信零钱；撤回或失败会自动退回红包余额。",
            onConfirm = onSubmit,
            onDismiss = onDismissSubmitConfirm,
            confirmText = "确认提现",
            loading = state.submitting,
            extra = {
                KeyValueRow("提现金额", state.selectedTierFen?.let { "¥" + MoneyFormatKt.formatCents(it) } ?: "-", emphasized = true)
                KeyValueRow("收款微信", state.wechat.displayName)
                state.rules?.takeIf { it.expectedHours > 0 }?.let {
                    // The arrival-time and review rows are left out when rules are missing or
                    // their value is zero or below.
                    KeyValueRow("到账时效", "承诺 ${it.expectedHours} 小时内")
                }
                state.rules?.takeIf { it.reviewThresholdFen > 0 }?.let {
                    // Only shown when a positive manual review threshold exists.
                    KeyValueRow("人工审核", "单笔 ≥ ¥${MoneyFormatKt.formatCents(it.reviewThresholdFen)} 需人工复核")
                }
            },
        )
    }

    // 解绑确认弹窗,显隐由 state.confirmUnbind 控制。
    if (state.confirmUnbind) {
        // Confirm calls onUnbind with danger styling, and the dialog shows its loading state while
        // unbinding. Whether unbinding succeeds is decided by the caller's handling, not here.
        ConfirmDialog(
            title = "解绑微信收款？",
            message = "解绑后无法申请提现，红包余额与记录都会保留；重新绑定即可恢复。有在途提现单时服务端会拒绝解绑。",
            onConfirm = onUnbind,
            onDismiss = onDismissUnbindConfirm,
            confirmText = "解绑",
            danger = true,
            loading = state.unbinding,
            extra = {
                KeyValueRow("当前收款微信", state.wechat.displayName)
            },
        )
    }
}

/**
 * 单个金额档位 Cell: 上方大字号金额, 下方两行小字:
 *   今日剩余次数(或次数用完 / 余额不足)
 *   每日可提次数
 *
 *   ▸ 默认: panel 底 + 1dp outline border + textPrimary 主金额.
 *   ▸ 选中: paleGold 底 + accent 2dp border + onPaleGold 主金额.
 *   ▸ 不可用(未开放 / 次数用完 / 余额不足): 透明度 0.55 且不可点击.
 */
@Composable
fun TierCell(
    tier: WithdrawTier,
    balanceFen: Int,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    // 档位金额是否超过当前可用红包余额; 与次数耗尽同样锁灰。
    val notEnoughBalance = tier.amountFen > balanceFen
    // A cell is locked when the feature is off, today's count is used up, or the amount exceeds
    // balance; locked cells fade to 0.55 alpha and ignore taps. Selection styling still applies,
    // so a selected tier can appear locked.
    val unavailable = !enabled || tier.isExhausted || notEnoughBalance
    // Background, amount colour, border colour and border width all switch on selected alone.
    // Availability changes only the alpha and whether taps register.
    val bg = if (selected) colors.goldBg else colors.surface
    val onBg = if (selected) colors.goldDeep else colors.textPrimary
    val mutedOn = colors.textSecondary
    val border = if (selected) colors.accent else colors.border
    val borderWidth = if (selected) 2.dp else 1.dp
    // Modifier order matters. Alpha wraps the whole cell, background and border come before
    // padding so they fill the full rounded shape, and padding comes last so only the text is
    // inset.
    androidx.compose.foundation.layout.Column(
        modifier = modifier
            .alpha(if (unavailable) 0.55f else 1f)
            .heightIn(min = 62.dp)
            .background(bg, RoundedCornerShape(14.dp))
            .border(borderWidth, border, RoundedCornerShape(14.dp))
            .tappable(enabled = !unavailable, onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        androidx.compose.material3.Text(
            "¥ ${MoneyFormatKt.formatCents(tier.amountFen)}",
            color = onBg,
            style = AppTheme.typography.headline.copy(fontSize = 23.sp, lineHeight = 32.sp),
        )
        // The second text joins the status line and the daily limit with a newline. With
        // remainingToday 2, dailyTimes 3 and enough balance, it reads "今日剩余 2 次" over "每日可提 3 次".
        androidx.compose.material3.Text(
            text = when {
                // Exhaustion is checked before balance, so a tier that is both used up and too
                // large reports the count limit.
                tier.isExhausted -> "今日次数已用完"
                // The balance check is strict: a 1000-fen tier with exactly 1000 fen of balance
                // stays available, and only 1001 fen or more shows this line.
                notEnoughBalance -> "红包余额不足"
                else -> "今日剩余 ${tier.remainingToday} 次"
            } + "\n" + "每日可提 ${tier.dailyTimes} 次",
            color = mutedOn,
            style = AppTheme.typography.body,
        )
    }
}
