/*
 * Two composable screens render a WalletState: one shows the red-packet cash balance, held in fen,
 * with its withdrawals, and the other shows the gold-bean balance with its transactions. Each
 * screen reads only the state it is given and sends every navigation or retry back through its
 * callback lambdas. Each screen checks loading first, then error, then draws the content. The
 * red-packet screen first asks LocalAppContext whether Withdraw is enabled. The bean screen uses
 * the context only to decide whether the shop button appears. Each screen lists only the first
 * three entries of its list, with a button that opens the full record.
 */
package wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.locals.LocalAppContext
import app.model.FeatureType
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.formatAmount
import app.ui.components.AppBlockButton
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppIconButton
import app.ui.components.AppIcons
import app.ui.components.AppListContainer
import app.ui.components.AppNavBar
import app.ui.components.BalanceHero
import app.ui.components.ButtonVariant
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.FeatureUnavailable
import app.ui.components.KeyValueRow
import app.ui.components.AppListRow
import app.ui.components.LoadingState
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.MoneyFormatKt
import dates.DateFormats

/**
 * Red-packet wallet screen. The onConvertToRedPacket callback defaults to a no-op, so callers that
 * omit it still get a row that can be tapped but does nothing.
 */
@Composable
fun RedPacketWalletScreen(
    state: WalletState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onOpenWithdraw: () -> Unit,
    onOpenRecords: () -> Unit,
    onOpenRedPacketLedger: () -> Unit,
    onOpenWechatBind: () -> Unit,
    onConvertToRedPacket: () -> Unit = { },
    modifier: Modifier = Modifier
) {
    val colors = AppTheme.colors
    val context = LocalAppContext.current
    val enabled = context.isEnabled(FeatureType.Withdraw)
    // This return comes before the Column, so when Withdraw is off no nav bar or content is drawn.
    // FeatureUnavailable receives onBack so the user still has a way out.
    if (!enabled) {
        FeatureUnavailable(onBack = onBack)
        return
    }
    val canWithdraw = LocalAppContext.current.isEnabled(FeatureType.Withdraw)
    Column(
        modifier = modifier.fillMaxSize().background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppNavBar(title = "我的红包", onBackClick = onBack)
        // The branches are tested in order, so a state that is both loading and carrying an error
        // shows the loading view. The error view appears only once loading is false.
        when {
            state.loading -> Column(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceMd)) {
                LoadingState()
            }
            state.error != null -> ErrorState(message = state.error, onRetry = onRetry, modifier = Modifier.fillMaxSize())
            else -> {
                ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
                    // The background and the border use the same 16 dp rounded shape, so the
                    // border follows the edge of the gradient fill. The padding comes last, so it
                    // insets the text without shrinking the card.
                    Column(
                        modifier = Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(colors.heroGradientStart, colors.heroGradientEnd)), RoundedCornerShape(16.dp)).border(1.dp, colors.border, RoundedCornerShape(16.dp)).padding(start = 24.dp, top = 28.dp, end = 24.dp, bottom = 24.dp)
                    ) {
                        Text("日常积累 · 微信零钱", style = AppTheme.typography.h1, color = colors.textPrimary)
                        Spacer(Modifier.height(16.dp))
                        Text("可提现红包", style = AppTheme.typography.h2, color = colors.textPrimary)
                        Spacer(Modifier.height(8.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
                            Text("¥", style = AppTheme.typography.display.copy(fontSize = 22.sp), color = colors.accent)
                            // Amounts are held in fen and rendered by MoneyFormatKt.formatCents. The font size
                            // is 10% of screen width, clamped to 32–48 sp. For example, 360 dp
                            // gives 36 sp, 600 dp gives 60, capped to 48, and 280 dp gives 28,
                            // raised to 32.
                            Text(MoneyFormatKt.formatCents(state.summary.redPacketBalanceFen), style = AppTheme.typography.display.copy(fontSize = (LocalConfiguration.current.screenWidthDp * 0.10f).coerceIn(32f, 48f).sp), color = colors.accent)
                        }
                        Spacer(Modifier.height(18.dp))
                        // The label has weight 1f and takes all the spare width, which pushes the
                        // frozen amount to the right edge. The amount uses the same fen formatter
                        // as the balance above it.
                        Row(modifier = Modifier.fillMaxWidth()) {
                            Text("提现冻结", modifier = Modifier.weight(1f), color = colors.textPrimary, style = AppTheme.typography.bodyCopy)
                            Text("¥ ${MoneyFormatKt.formatCents(state.summary.redPacketFrozenFen)}", color = colors.textPrimary, style = AppTheme.typography.bodyCopy)
                        }
                        Spacer(Modifier.height(22.dp))
                        if (canWithdraw) {
                            AppBlockButton(text = "提现至微信零钱", onClick = onOpenWithdraw)
                        } else {
                            Text("提现暂未开放，已有记录仍可查看", style = AppTheme.typography.bodyCopy, color = colors.textPrimary)
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                    AppListContainer {
                        // The nickname is shown only when both the account flag and its receipt
                        // flag are true. If either one is false, the row shows the "not bound,
                        // bind before withdrawal" text instead, and it still opens the binding
                        // flow.
                        val wechatSummary = if (state.wechat.bound && state.wechat.receipt.bound) state.wechat.nickname else "未绑定 · 提现前需绑定"
                        AppListRow("微信收款账户", subtitle = wechatSummary, icon = AppIcons.Phone, onClick = onOpenWechatBind)
                        AppListRow("金豆转红包", subtitle = "查看转换规则与可转金豆", icon = AppIcons.Coin, onClick = onConvertToRedPacket)
                        AppListRow("红包收支明细", subtitle = "每一笔积累都有记录", icon = AppIcons.Wallet, hideDivider = false, onClick = onOpenRedPacketLedger)
                    }
                    Spacer(Modifier.height(28.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("近期提现", modifier = Modifier.weight(1f), color = colors.accent, style = AppTheme.typography.h3)
                        AppButton("全部记录", variant = ButtonVariant.Text, onClick = onOpenRecords)
                    }
                    Spacer(Modifier.height(14.dp))
                    // An empty list shows a placeholder instead of rows, so the header and its
                    // "all records" button appear in both cases.
                    if (state.withdrawals.isEmpty()) {
                        EmptyState(title = "还没有提现记录", message = "红包积累后，可按开放档位提现到微信零钱。")
                    } else {
                        // Only the first three withdrawals in list order are drawn: a list of 5
                        // gives 3 rows, and a list of 2 gives 2. A withdrawal waiting for the
                        // user's confirmation shows a prompt in place of its creation time. Every
                        // row opens the same full records screen.
                        state.withdrawals.take(3).forEach { withdrawal ->
                            AppListRow(label = "¥ ${MoneyFormatKt.formatCents(withdrawal.amountFen)}", value = withdrawal.statusLabel, icon = AppIcons.Wallet, subtitle = if (withdrawal.isWaitingUserConfirm) "待本人在微信确认收款" else DateFormats.formatTimestamp(withdrawal.createdAt), onClick = onOpenRecords)
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    NoticeBar("金豆转入红包后才能提现；申请后冻结红包，到账状态以微信处理结果为准。")
                }
            }
        }
    }
}

/**
 * Gold-bean wallet screen. Unlike the red-packet screen, it has no feature check before drawing,
 * and both of its trailing callbacks default to no-ops.
 */
@Composable
fun WalletScreen(
    state: WalletState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onOpenCoinLedger: () -> Unit,
    onOpenRedPacket: () -> Unit,
    onOpenInvite: () -> Unit,
    modifier: Modifier = Modifier,
    onConvertToRedPacket: () -> Unit = { },
    onExchangeGoods: () -> Unit = { },
) {
    val colors = AppTheme.colors
    val context = LocalAppContext.current
    Column(modifier = modifier.fillMaxSize().background(colors.background), horizontalAlignment = Alignment.CenterHorizontally) {
        // The checklist icon in the nav bar and the "view all" button further down both call
        // onOpenCoinLedger, so the ledger can be opened from either place.
        AppNavBar(title = "我的金豆", onBackClick = onBack, actions = { AppIconButton(icon = AppIcons.Checklist, contentDescription = "金豆流水", onClick = onOpenCoinLedger) })
        when {
            // The loading view here sits at the top content offset, and the error view gets no
            // fillMaxSize modifier. This differs from the red-packet screen's layout of the same
            // states.
            state.loading -> LoadingState(modifier = Modifier.padding(top = AppTheme.spacing.contentTop))
            state.error != null -> ErrorState(message = state.error, onRetry = onRetry)
            else -> {
                ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
                    // Bean amounts go through formatAmount, while the red-packet screen formats
                    // fen with formatCents. The two units are never formatted with the same
                    // helper.
                    BalanceHero(label = "可用金豆", value = formatAmount(state.summary.balance))
                    Spacer(Modifier.height(AppDimens.spaceMd))
                    // Frozen, locked and today's amounts are shown separately from the hero value.
                    // The notice below states that locked invite rewards are not counted in the
                    // available balance.
                    AppCard {
                        KeyValueRow("冻结金豆", formatAmount(state.summary.frozen))
                        KeyValueRow("待解锁邀请奖励", formatAmount(state.summary.locked))
                        KeyValueRow("今日入账", formatAmount(state.summary.todayEarned))
                    }
                    Spacer(Modifier.height(AppDimens.spaceXl))
                    NoticeBar("金豆用于兑换好物或转为红包。待解锁奖励不计入可用余额。")
                    Spacer(Modifier.height(12.dp))
                    // Both buttons have weight 1f. With Shop enabled each takes half the row;
                    // without it, the convert button fills the whole width on its own.
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        AppButton("转为红包", modifier = Modifier.weight(1f), onClick = onConvertToRedPacket)
                        if (context.isEnabled(FeatureType.Shop)) AppButton("兑换好物", variant = ButtonVariant.Ghost, modifier = Modifier.weight(1f), onClick = onExchangeGoods)
                    }
                    Spacer(Modifier.height(28.dp))
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Text("收支记录", modifier = Modifier.weight(1f), color = colors.accent, style = AppTheme.typography.h3)
                        AppButton("查看全部", variant = ButtonVariant.Text, onClick = onOpenCoinLedger)
                    }
                    Spacer(Modifier.height(14.dp))
                    if (state.transactions.isEmpty()) {
                        EmptyState(title = "暂无收支记录")
                    } else {
                        // The sign comes from isCredit: a credit gets "+", and anything else gets
                        // the Unicode minus sign, not a hyphen. For example, a credit with amount
                        // 120 reads "+", then formatAmount(120), then " 金豆". No onClick is passed,
                        // and the chevron is hidden.
                        state.transactions.take(3).forEach { transaction ->
                            AppListRow(label = transaction.label, subtitle = DateFormats.formatTimestamp(transaction.createdAt), value = (if (transaction.isCredit()) "+" else "−") + formatAmount(transaction.amount) + " 金豆", showChevron = false)
                        }
                    }
                }
            }
        }
    }
}
