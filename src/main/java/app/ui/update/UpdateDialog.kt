/*
 * Shows an update prompt as a dialog whose behaviour is driven by two prompt fields: force and
 * phase. The force flag decides whether the dialog can be dismissed, which chip appears, and
 * whether a "later" button is offered. The phase picks the main button's label through stateLabel,
 * disables that button while downloading, and turns the notice red after a failure. The dialog
 * only reads the prompt and reports clicks through its three callbacks.
 */
package app.ui.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.model.DownloadState
import app.update.UpdatePrompt
import app.ui.components.BannerStyle
import app.ui.components.AppBlockButton
import app.ui.components.AppButton
import app.ui.components.AppDialog
import app.ui.components.AppIcons
import app.ui.components.ButtonSize
import app.ui.components.ButtonVariant
import app.ui.components.NoticeBar
import app.ui.components.ReleaseNoteBox
import app.ui.components.StateChip
import app.theme.AppDimens
import app.theme.AppTheme
import androidx.compose.ui.unit.dp

@Composable
fun UpdateDialog(
    prompt: UpdatePrompt,
    onLater: () -> Unit,
    onDismiss: () -> Unit,
    onUpdate: () -> Unit,
) {
    // A forced prompt passes no dismiss handler, so onDismiss is only reachable for optional
    // updates.
    AppDialog(
        title = "发现新版本 ${prompt.version.versionName}",
        onDismissRequest = if (prompt.force) null else onDismiss,
        header = { UpdateIcon() },
        content = {
            val dimens = AppDimens
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd)) {
                // The chip uses the danger tone for forced updates and the brand tone for optional
                // ones.
                if (prompt.force) StateChip(text = "强制更新", tone = BannerStyle.Danger)
                else StateChip(text = "可选更新", tone = BannerStyle.Brand)
            }
            if (prompt.version.releaseNoteLines.isNotEmpty()) {
                // The spacer sits inside the check, so no gap is left when there are no release
                // notes.
                Spacer(Modifier.size(dimens.spaceSm))
                ReleaseNoteBox(prompt.version.releaseNoteLines)
            }
            val message = prompt.notice
            if (message != null) {
                Spacer(Modifier.size(dimens.spaceSm))
                // Only the FAILED phase uses the danger style; every other phase, including
                // INSTALLING, uses the brand style.
                NoticeBar(
                    text = message,
                    style = if (prompt.phase == app.model.DownloadState.FAILED) BannerStyle.Danger else BannerStyle.Brand,
                )
            }
        },
        actions = {
            val dimens = AppDimens
            if (prompt.force) {
                // A forced prompt gets a single button and no "later" choice, so onLater is never
                // called for it.
                AppBlockButton(
                    text = stateLabel(prompt.phase),
                    onClick = onUpdate,
                    size = ButtonSize.Lg,
                    enabled = prompt.phase != app.model.DownloadState.DOWNLOADING,
                )
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(dimens.spaceMd),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both buttons take weight 1f, so they split the row's width equally.
                    AppButton(text = "稍后", onClick = onLater, variant = ButtonVariant.Quiet, size = ButtonSize.Lg, modifier = Modifier.weight(1f))
                    AppButton(
                        text = stateLabel(prompt.phase),
                        onClick = onUpdate,
                        variant = ButtonVariant.Primary,
                        size = ButtonSize.Lg,
                        enabled = prompt.phase != app.model.DownloadState.DOWNLOADING,
                        modifier = Modifier.weight(1f),
                    )
                }
            }
        },
    )
}

/**
 * The when has no else branch, so it must list every DownloadState value. FAILED shows a retry
 * label, but the button still calls the same onUpdate.
 */
private fun stateLabel(state: app.model.DownloadState): String = when (state) {
    app.model.DownloadState.READY -> "立即更新"
    app.model.DownloadState.DOWNLOADING -> "下载中…"
    app.model.DownloadState.PERMISSION -> "继续安装"
    app.model.DownloadState.INSTALLING -> "重新打开安装界面"
    app.model.DownloadState.FAILED -> "重试"
}

/** 弹窗顶部的更新图标。 */
@Composable
private fun UpdateIcon() {
    // Draws a 48dp tinted circle with a 24dp icon centred in it. The null contentDescription marks
    // the icon as decorative for accessibility services.
    Box(
        modifier = Modifier.size(48.dp).background(AppTheme.colors.accentSoftBackground, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Icon(AppIcons.Sparkle, contentDescription = null, tint = AppTheme.colors.accent, modifier = Modifier.size(24.dp))
    }
}
