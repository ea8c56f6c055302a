/*
 * Composables for a top app bar and two icon helpers. AppNavBar lays out optional leading content,
 * an optional back button built from AppIconButton, a title column that fills the free width, and
 * trailing actions. It reads NavBarMetrics from a composition local to decide whether to draw a
 * bottom divider. IconTile is a separate rounded, tinted icon square.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.theme.AppDimens

/**
 * With no provider above, readers get a fresh NavBarMetrics(). Because it is static, providing a
 * new instance recomposes the whole provided subtree rather than only its readers.
 */
val LocalNavBarMetrics = staticCompositionLocalOf { NavBarMetrics() }

@Composable
fun AppIconButton(
    icon: ImageVector,
    contentDescription: String?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The box has a fixed touch size from AppDimens, with a 24dp icon centred inside it.
    Box(
        modifier = modifier
            .size(AppDimens.buttonSize)
            .tappable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = AppTheme.colors.textPrimary,
            modifier = Modifier.size(24.dp)
        )
    }
}

@Composable
fun AppNavBar(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onBackClick: (() -> Unit)? = null,
    leading: (@Composable () -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {}
) {
    val navMetric = LocalNavBarMetrics.current
    // The bottom divider is only drawn while the state value is positive.
    val hasBottomLine = navMetric.floatState.floatValue > 0f

    // The colour is read here, during composition, so the draw lambda below only captures a plain
    // value.
    val dividerColor = AppTheme.colors.divider
    // The background and divider come before statusBarsPadding, so they also cover the status bar
    // area while the content is inset below it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(AppTheme.colors.surface)
            .drawBehind {
                if (hasBottomLine) {
                    // The line sits one pixel above the bottom edge so it stays inside the bar's
                    // bounds. For example, a height of 56px draws the line at y = 55.
                    drawLine(
                        color = dividerColor,
                        start = Offset(0f, size.height - 1f),
                        end = Offset(size.width, size.height - 1f)
                    )
                }
            }
            .statusBarsPadding()
    ) {
        AppBarWidth(
            modifier = Modifier
                .heightIn(min = AppDimens.minHeight)
                .padding(horizontal = AppTheme.spacing.padX),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceSm)
        ) {
            // Leading content comes before the back button, so both can appear together.
            leading?.invoke()

            if (onBackClick != null) {
                // "返回" is the accessibility label spoken for the back arrow.
                AppIconButton(
                    icon = AppIcons.ArrowLeft,
                    contentDescription = "返回",
                    onClick = onBackClick
                )
            }

            // weight(1f) gives the titles all leftover width, pushing actions to the end and
            // making long text ellipsize instead of squeezing the actions.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = title,
                    color = AppTheme.colors.textPrimary,
                    style = AppTheme.typography.h3,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = AppTheme.colors.textSecondary,
                        style = AppTheme.typography.cap,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }

            // Actions get their own row with spaceXs between them, tighter than the spaceSm gap
            // used between the bar's main slots.
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
                content = actions
            )
        }
    }
}

@Composable
fun IconTile(
    icon: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = AppTheme.colors.accent,
    background: Color = AppTheme.colors.accentSoftBackground,
    size: Dp = 44.dp
) {
    Box(
        modifier = modifier
            .size(size)
            .background(background, RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            tint = tint,
            modifier = Modifier.size(if (size < 44.dp) 20.dp else 24.dp)
        )
    }
}
