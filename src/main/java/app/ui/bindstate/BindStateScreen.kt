/*
 * Draws the real-name verification page from RealNameViewModel state and sends edits and taps back
 * to the view model. A loading view or an error with retry takes the whole body first. Otherwise
 * the body shows one of three things: the masked result when verified, a prompt to bind a phone
 * when none is bound, or the name, ID card and consent form. One-shot messages from the state go
 * to the shared message host and are then cleared in the view model.
 */
package app.ui.bindstate

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.realname.RealNameViewModel
import app.theme.AppTheme
import app.ui.components.AppBlockButton
import app.ui.components.AppCard
import app.ui.components.AppCheckbox
import app.ui.components.AppNavBar
import app.ui.components.AppTextField
import app.ui.components.ErrorState
import app.ui.components.KeyValueRow
import app.ui.components.LoadingState
import app.ui.components.LocalAppMessage
import app.ui.components.NoticeBar
import app.ui.components.ScrollColumn

/**
 * 实名认证页：已认证时展示脱敏结果；未绑定手机号时引导去绑定；否则填写姓名、18 位身份证号并勾选同意后提交。
 */
@Composable
fun bindStateScreen(
    vm: RealNameViewModel,
    onBack: () -> Unit,
    onBindPhone: () -> Unit,
) {
    val state = vm.state
    val message = LocalAppMessage.current
    // Keyed on the message, so each new message shows once; clearing it in the view model stops it
    // being shown again on the next composition.
    LaunchedEffect(state.message) {
        state.message?.let {
            message.show(it)
            vm.clearMessage()
        }
    }
    Column(
        modifier = Modifier.fillMaxSize().background(AppTheme.colors.background),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppNavBar(title = "实名认证", onBackClick = onBack)
        val error = state.error
        // Loading wins over error, and error over content, so a stale error stays hidden while a
        // reload runs.
        when {
            state.loading -> Column(Modifier.padding(horizontal = AppTheme.spacing.padX)) { LoadingState() }
            // Retry calls load again, which is expected to reset loading and error in the state.
            error != null -> ErrorState(message = error, onRetry = vm::load, modifier = Modifier.fillMaxSize())
            else -> ScrollColumn(modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)) {
                Spacer(Modifier.height(16.dp))
                val identity = state.identity
                // Verification is checked before the phone binding, so a verified user is never
                // sent to bind a phone.
                if (identity.verified) {
                    AppCard {
                        KeyValueRow("认证状态", "已实名")
                        // Masked fields may be null; orEmpty shows a blank value instead of the
                        // text "null".
                        KeyValueRow("姓名", identity.nameMasked.orEmpty())
                        KeyValueRow("身份证号", identity.idCardMasked.orEmpty())
                    }
                } else if (!state.phoneBound) {
                    // 实名认证需要先绑定手机号
                    NoticeBar("实名认证前请先绑定手机号。")
                    Spacer(Modifier.height(16.dp))
                    AppBlockButton(text = "去绑定手机号", onClick = onBindPhone)
                } else {
                    // Both inputs are disabled while submitting, so the name and ID card cannot
                    // change under a request in flight.
                    AppCard {
                        AppTextField(
                            value = state.name,
                            onValueChange = vm::updateName,
                            placeholder = "请输入本人真实姓名",
                            label = "姓名",
                            enabled = !state.submitting,
                        )
                        Spacer(Modifier.height(16.dp))
                        AppTextField(
                            value = state.idCard,
                            onValueChange = vm::updateIdCard,
                            placeholder = "请输入 18 位身份证号码",
                            label = "身份证号",
                            keyboardType = KeyboardType.Ascii,
                            enabled = !state.submitting,
                        )
                        Spacer(Modifier.height(16.dp))
                        AppCheckbox(
                            checked = state.consent,
                            onCheckedChange = vm::updateConsent,
                            text = "我同意将以上信息用于实名核验",
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    // The label switches to a progress text and the button is disabled while
                    // submitting, so repeated taps cannot start a second submit.
                    AppBlockButton(
                        text = if (state.submitting) "提交中…" else "提交认证",
                        onClick = vm::submit,
                        enabled = !state.submitting,
                    )
                }
            }
        }
    }
}
