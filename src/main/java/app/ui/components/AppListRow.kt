/*
 * Renders one list row as a horizontal Row with an optional leading icon tile, a weighted label
 * and subtitle column, optional trailing value text, a caller-supplied trailing slot and an
 * optional chevron, followed by an optional inset divider. Colors and sizes come from AppTheme and
 * AppDimens, so callers pass only content and flags. The divider is emitted after the Row, not
 * inside it, so the parent layout places it, and the modifier argument reaches only the Row.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppDimens
import app.theme.AppTheme

/**
 * A list row component.
 *
 * Supports:
 * - Leading icon (optional) with configurable background
 * - Title + optional subtitle
 * - Trailing value text + optional chevron
 * - Trailing content slot (dots, switches, checkboxes)
 * - Click handling
 * - Auto divider
 */
@Composable
fun AppListRow(
    label: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    iconBackground: Color = AppTheme.colors.accentSoftBackground,
    iconTint: Color = AppTheme.colors.accent,
    value: String? = null,
    valueColor: Color = AppTheme.colors.textTertiary,
    subtitle: String? = null,
    hideDivider: Boolean = false,
    showChevron: Boolean = true,
    onClick: (() -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = AppTheme.colors
    val dimens = AppTheme.spacing

    // The click modifier comes before min-height and padding, so the whole padded area takes the
    // click; without onClick nothing is added. spacedBy puts spaceMd only between the children
    // actually emitted.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (onClick != null) Modifier.pressable(onClick)
                else Modifier
            )
            .background(Color.Transparent)
            .defaultMinSize(minHeight = dimens.rowMinHeight)
            .padding(horizontal = dimens.padX, vertical = AppDimens.spaceMd),
        horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceMd),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Leading icon (optional)
        if (icon != null) {
            IconTile(
                icon = icon,
                tint = iconTint,
                background = iconBackground,
            )
        }

        // Content column (takes available space)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // At most two lines, then ellipsis; weight(1f) gives this column whatever width the
            // icon, value, trailing slot and chevron leave over.
            Text(
                text = label,
                color = colors.textPrimary,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.body.copy(fontWeight = FontWeight.SemiBold),
            )
            if (subtitle != null) {
                Spacer(modifier = Modifier.size(AppDimens.spaceXxs))
                Text(
                    text = subtitle,
                    color = colors.textSecondary,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.cap,
                )
            }
        }

        // Trailing value
        if (value != null) {
            // Width is capped at trailingMaxWidth, so a long value is ellipsized on one line
            // instead of squeezing the label column.
            Text(
                text = value,
                color = valueColor,
                maxLines = 1,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.overline,
                modifier = Modifier.widthIn(max = AppDimens.trailingMaxWidth),
            )
        }

        // Custom trailing content (dots, switches, checkboxes)
        trailing?.invoke()

        // Chevron (optional)
        if (showChevron) {
            // The chevron does not depend on onClick, so it shows by default even on rows without
            // a click handler unless showChevron is false.
            Icon(
                imageVector = AppIcons.ChevronRight,
                contentDescription = null,
                tint = colors.textTertiary,
                modifier = Modifier.size(18.dp),
            )
        }
    }

    if (!hideDivider) {
        // Repeating padX keeps the divider inset to match the row's content rather than spanning
        // edge to edge.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimens.padX)
        ) {
            AppDivider()
        }
    }
}
