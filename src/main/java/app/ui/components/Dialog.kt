/*
 * Builds dialogs on Compose's Dialog window. AppDialog is the shared shell: it has a fixed width,
 * a height cap of 80% of the screen, vertical scrolling, an optional header, and a message host
 * drawn above the content. ConfirmDialog and TypeConfirmDialog fill its content and actions slots
 * with a message and a confirm/cancel pair. Passing loading to either wrapper disables both
 * buttons and passes a null dismiss callback, which turns off back-press and outside-tap
 * dismissal. TypeConfirmDialog also enables confirm only when the typed text matches a keyword.
 * ReleaseNoteBox is a separate scrolling list of note lines meant for use inside such content.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.theme.AppDimens
import app.theme.AppTheme

/** 弹窗宽度。 */
private val DialogWidth = 300.dp

/**
 * 通用弹窗容器：标题 + 内容 + 操作区，宽度固定，高度不超过屏幕的 80%，超出可滚动。
 *
 * @param onDismissRequest 返回键/点击窗口外触发的关闭回调；为 null 时弹窗不可通过这两种方式关闭。
 * @param header 可选的头部内容，渲染在标题上方。
 */
@Composable
fun AppDialog(
    title: String,
    content: @Composable ColumnScope.() -> Unit,
    actions: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    onDismissRequest: (() -> Unit)? = null,
    header: (@Composable () -> Unit)? = null,
) {
    val state = BindPhoneState.E3
    // Read from LocalConfiguration, so the cap is recomputed on configuration changes such as
    // rotation.
    val screenHeight = LocalConfiguration.current.screenHeightDp.dp
    // Cap relative to the current configuration. For example, an 800dp-tall screen gives a 640dp
    // maximum; taller content scrolls.
    val maxDialogHeight = screenHeight * 0.8f
    // The lambda is always non-null. Whether dismissal happens at all is decided by the two
    // DialogProperties flags, so a null callback only blocks back press and outside clicks.
    Dialog(
        onDismissRequest = { onDismissRequest?.invoke() },
        properties = DialogProperties(
            dismissOnBackPress = onDismissRequest != null,
            dismissOnClickOutside = onDismissRequest != null,
        ),
    ) {
        // The outer Box is sized by the dialog column, so the message host below can match its
        // bounds and draw on top of the dialog.
        Box(contentAlignment = Alignment.Center) {
            val colors = AppTheme.colors
            // Modifier order matters here. The caller's modifier comes first. heightIn caps the
            // surface before verticalScroll, so the scroll viewport is the capped height. Padding
            // comes after verticalScroll, so it sits inside the scrolled content and scrolls with
            // it.
            Column(
                modifier = modifier
                    .width(DialogWidth)
                    .heightIn(max = maxDialogHeight)
                    .appSurface(
                        shape = RoundedCornerShape(AppDimens.radiusLg),
                        color = colors.surface,
                        elevation = state,
                    )
                    .verticalScroll(rememberScrollState())
                    .padding(AppDimens.spaceXl),
            ) {
                // The spacer is added only with a header, so a dialog without one starts directly
                // at the title.
                if (header != null) {
                    header()
                    Spacer(Modifier.height(AppDimens.spaceMd))
                }
                // Title is at most two lines with an ellipsis, so a long title cannot grow without
                // bound.
                Text(
                    text = title,
                    style = AppTheme.typography.h3,
                    color = colors.textPrimary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(AppDimens.spaceMd))
                // Content and actions live in the same scrolling column as the title, so tall
                // content scrolls the actions out of view instead of pinning them at the bottom.
                content()
                Spacer(Modifier.height(AppDimens.spaceXl))
                actions()
            }
            // 消息提示 host，贴底居中显示在弹窗上层
            Box(modifier = Modifier.matchParentSize(), contentAlignment = Alignment.TopStart) {
                // Declared after the column, so it is drawn above the dialog content.
                AppMessageHost(
                    state = LocalAppMessage.current,
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
        }
    }
}

/**
 * 通用确认弹窗。支持自定义确定/取消文案与危险样式。
 *
 * @param danger true → 确定按钮用 Danger 样式，点击时触发 negativeHapticFeedback。
 * @param loading true → 确定按钮显示"处理中…"，两个按钮均禁用，弹窗不可通过返回键/点击外部关闭。
 * @param extra 可选的额外内容区，渲染在 message 之后。
 */
@Composable
fun ConfirmDialog(
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    confirmText: String = "确认",
    cancelText: String = "取消",
    danger: Boolean = false,
    loading: Boolean = false,
    extra: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val haptic = HapticsKt.rememberAppHaptics(currentComposer, 0)
    // Confirm plays the secondary haptic when danger is set and the primary one otherwise, always
    // before onConfirm. While loading, onDismissRequest is null and both buttons are disabled. The
    // dialog then stays open until the caller clears loading or stops composing it.
    AppDialog(
        title = title,
        content = {
            Text(
                text = message,
                style = AppTheme.typography.body,
                color = AppTheme.colors.textSecondary,
            )
            if (extra != null) {
                // The gap is inserted only when extra is present, so there is no trailing space
                // after message otherwise.
                Spacer(Modifier.height(AppDimens.spaceMd))
                // extra runs in the dialog column's ColumnScope, placed after the message and the
                // gap.
                extra()
            }
        },
        actions = {
            Column(verticalArrangement = Arrangement.spacedBy(AppDimens.spaceSm)) {
                // The label swaps to the loading text, but the button stays in place, keeping the
                // layout height stable.
                AppButton(
                    text = if (loading) "处理中…" else confirmText,
                    onClick = {
                        if (danger) haptic.performSecondaryFeedback() else haptic.performPrimaryFeedback()
                        onConfirm()
                    },
                    variant = if (danger) ButtonVariant.Danger else ButtonVariant.Primary,
                    size = ButtonSize.Md,
                    enabled = !loading,
                )
                // Cancel calls onDismiss directly, the same callback used for back press and
                // outside taps when not loading.
                AppButton(
                    text = cancelText,
                    onClick = onDismiss,
                    variant = ButtonVariant.Quiet,
                    size = ButtonSize.Md,
                    enabled = !loading,
                )
            }
        },
        modifier = modifier,
        onDismissRequest = if (loading) null else onDismiss,
    )
}

/**
 * 版本更新说明轻量显示框。
 *
 * 每条说明最多 4 行，超出加省略号；框体高度随内容自适应，最高 104dp，超出可滚动。
 */
@Composable
fun ReleaseNoteBox(
    lines: List<String>,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    // Here padding comes before verticalScroll, so the padding stays fixed around the scroll
    // viewport. The viewport is 104dp minus the vertical padding, and the rounded background
    // covers the whole capped box.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = 104.dp)
            .background(colors.surfaceVariant, RoundedCornerShape(AppDimens.radiusMd))
            .padding(horizontal = AppDimens.spaceLg, vertical = AppDimens.spaceMd)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // An empty list leaves just the padded background, 2 × spacingMd tall.
        lines.forEach { line ->
            Text(
                text = line,
                style = AppTheme.typography.body,
                color = colors.textSecondary,
                maxLines = 4,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * 类「删除」二次确认弹窗。
 *
 * 内嵌 appTextField，要求用户逐字输入 [keyword]（忽略首尾空白）才启用确定按钮。
 * 取消按钮自动渲染。点击确定触发 negativeHapticFeedback。
 */
@Composable
fun TypeConfirmDialog(
    title: String,
    message: String,
    keyword: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    confirmText: String = "确认",
    loading: Boolean = false,
) {
    val haptic = HapticsKt.rememberAppHaptics(currentComposer, 0)
    // Not keyed on keyword, so typed text survives recomposition and a change of keyword while the
    // dialog stays composed.
    var input by remember { mutableStateOf("") }
    // Only the input is trimmed; keyword is compared as given, case-sensitive. An empty keyword
    // makes blank input match, so confirm is enabled at once.
    val match = input.trim() == keyword

    // input is not cleared on confirm or dismiss; it lasts only as long as this composable stays
    // composed.
    AppDialog(
        title = title,
        content = {
            Text(
                text = message,
                style = AppTheme.typography.body,
                color = AppTheme.colors.textSecondary,
            )
            Spacer(Modifier.height(AppDimens.spaceMd))
            AppTextField(
                value = input,
                onValueChange = { input = it },
                placeholder = "请输入：$keyword",
            )
        },
        actions = {
            Column(verticalArrangement = Arrangement.spacedBy(AppDimens.spaceSm)) {
                // Always the Danger style with the secondary haptic. It is enabled only when the
                // trimmed input equals keyword and nothing is loading. For example, with keyword
                // DELETE, typing " DELETE " enables it, but "delete" does not.
                AppButton(
                    text = if (loading) "处理中…" else confirmText,
                    onClick = {
                        haptic.performSecondaryFeedback()
                        onConfirm()
                    },
                    variant = ButtonVariant.Danger,
                    size = ButtonSize.Md,
                    enabled = match && !loading,
                )
                // The cancel label is fixed rather than a parameter, and, as in ConfirmDialog, the
                // button is disabled while loading.
                AppButton(
                    text = "取消",
                    onClick = onDismiss,
                    variant = ButtonVariant.Quiet,
                    size = ButtonSize.Md,
                    enabled = !loading,
                )
            }
        },
        modifier = modifier,
        onDismissRequest = if (loading) null else onDismiss,
    )
}
