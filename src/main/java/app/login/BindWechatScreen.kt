/*
 * Renders the WeChat payout binding screen entirely from a BindWechatState and hands every user
 * action to caller-supplied callbacks; it never changes state itself. The main column shows three
 * status rows and one action button, whose label and enabled flag follow state.bound and
 * state.submitting. Two confirmation dialogs and a success bottom sheet are composed after the
 * column, each only while its own state field is set. One-shot messages are shown through
 * LocalAppMessage, then reported back through onConsumeMessage, so the caller's state decides
 * whether a message is still pending.
 */
package app.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppBottomSheet
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ButtonSize
import app.ui.components.KeyValueRow
import app.ui.components.LocalAppMessage
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.ConfirmDialog
/**
 * 微信收款一键授权绑定页：展示绑定状态 / 微信昵称 / 零钱收款三行，底部按钮发起授权绑定或更换；
 * 更换与联调模拟授权各有一个确认弹窗，成功后以 BottomSheet 提示。
 */
@Composable
fun BindWechatScreen(
    state: BindWechatState,
    /** 点击"微信一键授权绑定" / "更换微信收款"。 */
    onRequestWxBind: () -> Unit,
    onDismissWxRebindConfirm: () -> Unit,
    onConfirmWxRebind: () -> Unit,
    /** 关闭联调模拟授权确认。 */
    onDismissMockAuth: () -> Unit,
    /** 确认联调模拟授权。 */
    onConfirmMockAuth: () -> Unit,
    /** 绑定成功 BottomSheet 关闭。 */
    onDismissSuccess: () -> Unit,
    /** 动作消息显示后调用，清空本条消息。 */
    onConsumeMessage: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    // 每条新消息显示一次，随后清空。
    val messageHolder = LocalAppMessage.current
    // The effect is keyed on state.message, so it restarts only when the value changes. Clearing
    // it to null makes the let skip, while a new, different message restarts the effect. An equal
    // message sent again without being cleared in between would not restart it.
    LaunchedEffect(state.message) {
        state.message?.let { msg ->
            messageHolder.show(msg)
            // This runs in the same coroutine right after show, so the consume callback fires only
            // once show has returned.
            onConsumeMessage()
        }
    }
    // Copying the value into a local lets the null check on the nickname row smart-cast it to a
    // non-null String.
    val displayName = state.displayName
    Column(
        modifier = modifier.fillMaxSize().background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar(title = "微信收款", onBackClick = onBack)
        ScrollColumn(Modifier.padding(horizontal = AppTheme.spacing.padX)) {
            // 未绑定微信时昵称显示占位 —。
            AppCard {
                // Overall status reads binding.bound, while the nickname row uses the receipt's bound;
                // the two flags come from separate fields and can differ.
                KeyValueRow(
                    key = "绑定状态",
                    value = if (state.binding.bound) "已绑定" else "未绑定",
                )
                // The name is shown only when state.bound is true and a name exists. For example,
                // bound with a null displayName still shows the dash.
                KeyValueRow(
                    key = "微信昵称",
                    value = if (state.bound && displayName != null) displayName else "—",
                )
                KeyValueRow(
                    key = "零钱收款",
                    value = if (state.binding.receipt.bound) "已绑定" else "未绑定",
                )
            }
            Spacer(Modifier.height(16.dp))
            NoticeBar("一次授权同时绑定微信身份与收款；授权结果由微信回传到本应用。")
            Spacer(Modifier.height(16.dp))
            // One button serves both first binding and rebinding. Whether a confirm dialog or the
            // authorization flow follows is decided by the caller through onRequestWxBind.
            val bindLabel = if (state.bound) "更换微信收款" else "微信一键授权绑定"
            // While state.submitting is true the button is disabled, so onRequestWxBind cannot
            // fire again mid-submission.
            AppButton(
                text = bindLabel,
                onClick = onRequestWxBind,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.submitting,
            )
        }
    }
    // 更换微信收款二次确认。
    if (state.confirmWxRebind) {
        // The loading flag mirrors the same submitting flag that disables the main button.
        ConfirmDialog(
            title = "更换微信收款？",
            message = "更换后提现打款将转入新绑定的微信，原绑定会被覆盖；有在途提现单时不受影响。",
            onConfirm = onConfirmWxRebind,
            onDismiss = onDismissWxRebindConfirm,
            confirmText = "确认更换",
            loading = state.submitting,
        )
    }
    // 联调模拟授权确认。
    if (state.confirmMockAuth) {
        // This dialog is checked independently of confirmWxRebind, so both dialogs are composed if
        // both flags are true.
        ConfirmDialog(
            title = "模拟微信授权？",
            message = "当前是联调模式，不会打开微信：将用本机模拟授权码完成绑定，服务端据此派生固定的模拟微信身份（同一设备重复授权即同一身份）。",
            onConfirm = onConfirmMockAuth,
            onDismiss = onDismissMockAuth,
            confirmText = "模拟授权",
            loading = state.submitting,
        )
    }
    // 绑定/更换成功：底部 BottomSheet。
    state.succeeded?.let { title ->
        AppBottomSheet(onDismiss = onDismissSuccess) {
            // The headline text comes from state.succeeded, so one sheet covers both bind and
            // rebind success.
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier.size(64.dp).background(colors.accentSoftBackground, RoundedCornerShape(AppDimens.radiusMd)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The description is null because the title text below carries the meaning.
                    Icon(
                        imageVector = AppIcons.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(30.dp),
                        tint = colors.accent,
                    )
                }
                Spacer(Modifier.height(AppDimens.spaceLg))
                Text(
                    title,
                    color = colors.textPrimary,
                    style = AppTheme.typography.h3,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "返回后即可继续提现；更换收款微信不影响在途提现单。",
                    color = colors.textSecondary,
                    style = AppTheme.typography.body,
                    textAlign = TextAlign.Center,
                )
            }
            Spacer(Modifier.height(AppDimens.spaceSm))
            // This button calls onBack, not onDismissSuccess, so leaving this way does not itself
            // clear succeeded. Only dismissing the sheet invokes that callback.
            AppBlockButton(text = "返回", onClick = onBack, size = ButtonSize.Lg)
        }
    }
}
