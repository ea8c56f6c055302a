/*
 * Renders one screen for two flows chosen by state.isLogin: signing in to an existing account with
 * an SMS code or a password, or binding a phone number to the current account. The composable
 * holds no state of its own; every value is read from BindPhoneState and every edit or action goes
 * out through a callback, so the caller must feed updated state back in. Validity is recomputed
 * from state on each recomposition and is used only to enable or disable the submit button. Errors
 * are shown once through the app message host and then handed back for clearing, while a non-null
 * notice draws a success sheet over the form.
 */
package app.login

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppBottomSheet
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ButtonSize
import app.ui.components.ButtonVariant
import app.ui.components.IconTile
import app.ui.components.KeyValueRow
import app.ui.components.LocalAppMessage
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn
import app.ui.components.AppCheckbox
import app.ui.components.AppTextField
import app.ui.components.tappable
import app.theme.AppDimens

/**
 * 绑定手机号 / 登录账户。
 * 表单态始终保留顶部标题与返回按钮；成功后以底部面板提示，面板浮在表单之上，不替换整页。
 */
@Composable
fun BindPhoneScreen(
    state: BindPhoneState,
    onPhoneChange: (String) -> Unit,
    onSmsCodeChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onSwitchToPassword: (Boolean) -> Unit,
    onLogin: () -> Unit,
    onAgreedChange: (Boolean) -> Unit,
    onSendSms: () -> Unit,
    onBindPhone: () -> Unit,
    onDismissSuccess: () -> Unit,
    onConsumeMessage: () -> Unit,
    onBack: () -> Unit,
    onSwitchToLogin: () -> Unit = {},
    onContinueBrowsing: () -> Unit = onBack,
    onKeepGuest: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Theme colors are read once here and shared by the form and the success sheet below.
    val colors = AppTheme.colors
    val message = LocalAppMessage.current
    // The effect is keyed on the error value, so it runs whenever that value changes. It shows the
    // text, then calls onConsumeMessage so the caller can reset the error. An error that goes from
    // null to text fires again even if the text repeats, but while the key stays equal the message
    // is not shown again.
    LaunchedEffect(state.error) {
        state.error?.also { text ->
            message.show(text)
            onConsumeMessage()
        }
    }

    // Only the length and the first character are checked. For example, "13800000000" passes,
    // while a 10-character value or one starting with "2" fails.
    val phoneValid = state.phone.length == 11 && state.phone.startsWith("1")
    // A password is required only when both isLogin and usePassword are true, and then it needs at
    // least 8 characters. In every other case, including bind mode with usePassword set, the SMS
    // code must be exactly 6 characters.
    val codeValid =
        if (state.isLogin && state.usePassword) state.password.length >= 8 else state.code.length == 6
    // Login does not require agreement, because the agreement checkbox is shown only in bind mode.
    val canLogin = phoneValid && codeValid && !state.loading
    // Binding needs the same phone and code checks plus agreement. While loading, both flags are
    // false, so the submit button stays disabled during a request.
    val canBind = state.agreed && phoneValid && codeValid && !state.loading

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The back action is always present in the nav bar, including in the bound-phone summary
        // and while loading.
        AppNavBar(title = if (state.isLogin) "登录账户" else "绑定手机号", onBackClick = onBack, actions = {})
        ScrollColumn(
            modifier = Modifier.padding(horizontal = AppTheme.spacing.padX),
        ) {
            // Bind mode with an already bound phone replaces the whole form with a read-only
            // summary, so no fields or submit button are shown. Login mode ignores maskedPhone and
            // always shows the form.
            if (!state.isLogin && state.maskedPhone != null) {
                AppCard {
                    KeyValueRow("手机号", state.maskedPhone)
                    KeyValueRow("绑定状态", "已绑定")
                }
                Spacer(Modifier.height(14.dp))
                NoticeBar("当前账户已绑定手机号，无需重复绑定。")
                Spacer(Modifier.height(14.dp))
                // The bound summary has no submit button, so this button and the nav bar back
                // button are the only ways out, and both call onBack.
                AppBlockButton(
                    text = "返回我的",
                    onClick = onBack,
                )
            } else {
                Spacer(Modifier.height(12.dp))
                IconTile(
                    icon = if (state.isLogin) AppIcons.Person else AppIcons.Phone,
                    size = 48.dp,
                )
                Spacer(Modifier.height(16.dp))
                Text(
                    if (state.isLogin) "欢迎回来" else "绑定手机，保留积累",
                    color = colors.textPrimary,
                    style = AppTheme.typography.h3.copy(fontSize = 26.sp, lineHeight = 36.4.sp),
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    if (state.isLogin) "登录已有账户，继续原来的积累与进度。" else "金豆、报名与阅读记录都留在当前账户。",
                    color = colors.textSecondary,
                    style = AppTheme.typography.body,
                )
                Spacer(Modifier.height(24.dp))
                AppCard(contentPadding = PaddingValues(horizontal = 20.dp, vertical = 24.dp)) {
                    // The mode switcher appears only in login mode. Bind mode always uses the SMS
                    // code.
                    if (state.isLogin) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(colors.background, RoundedCornerShape(12.dp))
                                .padding(4.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The selected tab is drawn with the Ghost variant and the other with
                            // Text. Each tab passes a fixed boolean to onSwitchToPassword rather
                            // than toggling the current value.
                            AppButton(
                                text = "验证码登录",
                                onClick = { onSwitchToPassword(false) },
                                modifier = Modifier.weight(1f),
                                variant = if (!state.usePassword) ButtonVariant.Ghost else ButtonVariant.Text,
                            )
                            AppButton(
                                text = "密码登录",
                                onClick = { onSwitchToPassword(true) },
                                modifier = Modifier.weight(1f),
                                variant = if (state.usePassword) ButtonVariant.Ghost else ButtonVariant.Text,
                            )
                        }
                        Spacer(Modifier.height(24.dp))
                    }
                    // Every input field is disabled while state.loading is true, so values cannot
                    // change during a submit.
                    AppTextField(
                        value = state.phone,
                        onValueChange = onPhoneChange,
                        placeholder = "请输入手机号",
                        label = "手机号",
                        keyboardType = KeyboardType.Phone,
                        enabled = !state.loading,
                    )
                    Spacer(Modifier.height(20.dp))
                    // This condition matches the one used for codeValid, so the field on screen is
                    // always the one that validation checks.
                    if (state.isLogin && state.usePassword) {
                        AppTextField(
                            value = state.password,
                            onValueChange = onPasswordChange,
                            placeholder = "请输入账户密码",
                            label = "账户密码",
                            isPassword = true,
                            enabled = !state.loading,
                        )
                    } else {
                        Text("短信验证码", color = colors.textPrimary, style = AppTheme.typography.body)
                        Spacer(Modifier.height(10.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The 6 in the placeholder matches the exact length that codeValid
                            // requires.
                            AppTextField(
                                value = state.code,
                                onValueChange = onSmsCodeChange,
                                placeholder = "6 位验证码",
                                modifier = Modifier.weight(1f),
                                keyboardType = KeyboardType.Number,
                                enabled = !state.loading,
                            )
                            // The label shows the remaining seconds while countdown is above zero,
                            // e.g. "42s". Sending is enabled only when countdown is 0 and
                            // no request is being sent.
                            AppButton(
                                text = if (state.countdownSeconds > 0) "${state.countdownSeconds}s" else "获取验证码",
                                onClick = onSendSms,
                                modifier = Modifier.width(116.dp),
                                variant = ButtonVariant.Ghost,
                                enabled = state.countdownSeconds == 0 && !state.sending,
                            )
                        }
                    }
                    Spacer(Modifier.height(20.dp))
                    // The agreement checkbox only reports changes through onAgreedChange. Its
                    // checked state comes from state.agreed, which feeds canBind.
                    if (!state.isLogin) {
                        AppCheckbox(
                            checked = state.agreed,
                            onCheckedChange = onAgreedChange,
                            text = "我已阅读并同意用户协议与隐私政策",
                        )
                        Spacer(Modifier.height(18.dp))
                    }
                    // One button serves both modes. It dispatches to onLogin or onBindPhone and is
                    // enabled by the flag that matches the mode.
                    AppBlockButton(
                        text = if (state.isLogin) "登录账户" else "绑定并继续",
                        onClick = if (state.isLogin) onLogin else onBindPhone,
                        enabled = if (state.isLogin) canLogin else canBind,
                    )
                    if (state.isLogin) {
                        Spacer(Modifier.height(14.dp))
                        Text(
                            "登录后将切换到该手机号对应的账户。",
                            modifier = Modifier.fillMaxWidth(),
                            color = colors.textSecondary,
                            textAlign = TextAlign.Center,
                            style = AppTheme.typography.body,
                        )
                    }
                }
                Spacer(Modifier.height(20.dp))
                if (state.isLogin) {
                    // 登录页底部两条退路：继续浏览与保留当前游客积累（去绑定手机号）。
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .border(1.dp, colors.border, RoundedCornerShape(12.dp))
                            .tappable(onClick = onContinueBrowsing)
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            "继续浏览",
                            color = colors.accent,
                            style = AppTheme.typography.overline.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                    // The whole row is the tap target, so tapping either text calls onKeepGuest.
                    // By default this callback does nothing.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(top = 24.dp)
                            .tappable(onClick = onKeepGuest),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            "保留当前游客积累？",
                            color = colors.textSecondary,
                            style = AppTheme.typography.body.copy(fontSize = 13.sp),
                        )
                        Text(
                            "绑定手机号",
                            color = colors.accent,
                            style = AppTheme.typography.body.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
                        )
                    }
                } else {
                    // By default onSwitchToLogin does nothing, so this link has no effect unless
                    // the caller supplies a handler.
                    AppBlockButton(text = "已有账号？去登录", onClick = onSwitchToLogin, variant = ButtonVariant.Text)
                }
            }
        }
    }

    // Copying the notice into a local val lets the null check smart-cast it to String for the Text
    // below.
    val successMessage = state.notice
    // The sheet is emitted after the Column rather than inside it, so it floats over the form,
    // which stays in place underneath. Its dismiss callback is onDismissSuccess.
    if (successMessage != null) {
        AppBottomSheet(onDismiss = onDismissSuccess) {
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .background(colors.accentSoftBackground, RoundedCornerShape(AppDimens.radiusMd)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        AppIcons.CheckCircle,
                        contentDescription = null,
                        tint = colors.accent,
                        modifier = Modifier.size(30.dp),
                    )
                }
                Spacer(Modifier.height(AppDimens.spaceXl))
                Text(
                    text = successMessage,
                    color = colors.textPrimary,
                    style = AppTheme.typography.headline,
                )
                Spacer(Modifier.height(2.dp))
                // The explanation depends on the mode. Login says the original account's data is
                // intact, while bind says existing data is unaffected.
                Text(
                    text = if (state.isLogin) "原账号的金豆、报名记录与进度都在，返回后即可继续。"
                    else "返回后即可继续刚才的操作；绑定不影响已有的金豆与记录。",
                    color = colors.textSecondary,
                    style = AppTheme.typography.body,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(AppDimens.spaceMd))
                // This button calls onBack, not onDismissSuccess. Leaving from here therefore
                // depends on the caller's back handling, and the notice is not cleared by this
                // screen.
                AppBlockButton(text = "返回", onClick = onBack, size = ButtonSize.Lg)
            }
        }
    }
}
