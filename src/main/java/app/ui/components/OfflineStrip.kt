/*
 * Renders a full-width offline banner: a one-line row with an icon and a message sits below the
 * status bar, followed by a faint divider. The row goes through AppBarWidth, so its content is
 * centred and capped at the page width while the background spans the whole screen. A single
 * colour lookup feeds the icon tint, the text colour and the divider. The caller can replace the
 * message.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.theme.AppDimens

/** 离线提示横幅：位于状态栏下方，底部带分隔线。 */
@Composable
fun OfflineStrip(modifier: Modifier = Modifier, message: String = "网络不可用，请检查网络连接") {
    // Colours are read once from the theme so the icon, the text and the divider all share the
    // same palette in a single composition.
    val colors = AppTheme.colors
    // Background is applied before statusBarsPadding, so the fill also covers the status bar area
    // while the content starts below it.
    androidx.compose.foundation.layout.Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.background)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = androidx.compose.ui.Alignment.Start,
    ) {
        // The row is capped at the page width and centred, so on wide screens the icon and message
        // line up with the page content rather than the screen edge.
        AppBarWidth(
            modifier = Modifier.padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceSm),
        ) {
            // The icon has no content description, so accessibility services only announce the
            // message text.
            Icon(
                imageVector = AppIcons.Offline,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.textPrimary,
            )
            // The gap after the icon reuses the vertical gutter, keeping horizontal and vertical
            // spacing equal.
            androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(AppDimens.spaceSm))
            // weight(1f) is available because AppBarWidth gives its content a RowScope. The text
            // takes whatever width the 16 dp icon and the gap leave, and ends in an ellipsis if
            // the message is longer.
            Text(
                text = message,
                style = AppTheme.typography.bodyCopy.copy(fontWeight = FontWeight.SemiBold),
                color = colors.textPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
        }
        // The divider is drawn at 35% alpha so it reads as a faint edge under the strip.
        AppDivider(color = colors.divider.copy(alpha = 0.35f))
    }
}
