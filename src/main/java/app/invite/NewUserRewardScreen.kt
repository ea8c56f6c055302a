/*
 * Stateless invite-code claim screen that renders NewUserRewardState and reports input, submit,
 * confirm and close through callbacks. A ConfirmDialog shows while the caller sets confirmClaim,
 * and confirming it calls onConfirmSubmit. Once credited holds an amount, a bottom sheet displays
 * it and onTriggerCelebration fires. Messages go out through LocalAppMessage and are cleared with
 * onConsumeMessage.
 */
package app.invite

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppBottomSheet
import app.ui.components.AppCard
import app.ui.components.AppNavBar
import app.ui.components.AppTextField
import app.ui.components.BannerStyle
import app.ui.components.ConfirmDialog
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.formatAmount
import dates.DateFormats

/**
 * 新人奖励：输入邀请人的 6 位邀请码，确认后领取；到账后以底部弹层庆祝。
 */
@Composable
fun NewUserRewardScreen(
    state: NewUserRewardState,
    onInputChange: (String) -> Unit,
    onSubmitClick: () -> Unit,
    onDismissConfirm: () -> Unit,
    onConfirmSubmit: () -> Unit,
    onConsumeMessage: () -> Unit,
    onBackClick: () -> Unit,
    onCloseSuccess: () -> Unit,
    onTriggerCelebration: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    val messageHolder = LocalAppMessage.current
    // Keyed on the message, so each new text is shown once and then handed back for clearing.
    LaunchedEffect(state.message) {
        state.message?.let {
            messageHolder.show(it)
            onConsumeMessage()
        }
    }
    // 到账后刷新资料，新人奖励卡片随之更新
    LaunchedEffect(state.credited) {
        // Fires whenever credited changes to a non-null amount; changing back to null does
        // nothing.
        if (state.credited != null) onTriggerCelebration()
    }

    Column(
        modifier = modifier.fillMaxSize().background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar("新人奖励", onBackClick = onBackClick)
        // The full-page loader appears only while there is neither a reward nor a credit to show;
        // later loads keep the form visible.
        if (state.loading && state.reward == null && state.credited == null) {
            LoadingState(modifier = Modifier.padding(top = AppDimens.spaceLg))
        } else {
            ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
                // Any error stays as a danger banner above the card while state.error is set.
                state.error?.let {
                    NoticeBar(text = it, style = BannerStyle.Danger)
                    Spacer(Modifier.height(AppDimens.spaceMd))
                }
                AppCard {
                    val reward = state.reward
                    // Without reward data, the heading asks for a friend's code instead of naming
                    // an amount.
                    Text(
                        text = if (reward != null) "新人奖励 ${formatAmount(reward.amount)} 金豆" else "填写好友的邀请码",
                        color = colors.textPrimary,
                        style = AppTheme.typography.h3,
                    )
                    Spacer(Modifier.height(AppDimens.spaceSm))
                    // The deadline line needs both a reward and its expiresAt; otherwise the
                    // one-code-per-account notice appears.
                    Text(
                        text = reward?.expiresAt?.let { "请在 ${DateFormats.formatDateTime(it)} 前填写邀请码领取" }
                            ?: "每个账号只能填写一次邀请码。",
                        color = colors.textSecondary,
                        style = AppTheme.typography.bodyCopy,
                    )
                    Spacer(Modifier.height(AppDimens.spaceLg))
                    // Shows the number keypad; every edit goes straight to onInputChange.
                    AppTextField(
                        value = state.code,
                        onValueChange = onInputChange,
                        placeholder = "请输入 6 位邀请码",
                        label = "邀请码",
                        keyboardType = KeyboardType.Number,
                    )
                    Spacer(Modifier.height(AppDimens.spaceLg))
                    // Enabled whenever no claim is running; the code itself is judged by the
                    // caller.
                    AppBlockButton(
                        text = if (state.claiming) "领取中…" else "领取奖励",
                        onClick = onSubmitClick,
                        enabled = !state.claiming,
                    )
                }
            }
        }
    }

    // The dialog echoes the typed code and shows a spinner while claiming.
    if (state.confirmClaim) {
        ConfirmDialog(
            title = "确认填写邀请码？",
            message = "邀请码 ${state.code} 提交后不可更改。",
            onConfirm = onConfirmSubmit,
            onDismiss = onDismissConfirm,
            confirmText = "确认领取",
            loading = state.claiming,
        )
    }
    // Shown as long as credited is non-null; both the sheet's dismiss and the OK button call
    // onCloseSuccess.
    state.credited?.let { credited ->
        AppBottomSheet(onDismiss = onCloseSuccess) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("领取成功", color = colors.textPrimary, style = AppTheme.typography.h3)
                Spacer(Modifier.height(AppDimens.spaceSm))
                // The credited amount goes through formatAmount, is prefixed with a plus sign and
                // is drawn in gold.
                Text("+${formatAmount(credited)} 金豆", color = colors.gold, style = AppTheme.typography.h2)
            }
            Spacer(Modifier.height(AppDimens.spaceLg))
            AppBlockButton(text = "好的", onClick = onCloseSuccess)
        }
    }
}
