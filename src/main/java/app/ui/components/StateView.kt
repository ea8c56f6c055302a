/*
 * Shared Compose pieces for list and screen states: a thin divider, an empty-state column, an
 * error wrapper, a pulsing loading hint and an offline notice. ErrorState has no layout of its own
 * and routes its message and retry callback into EmptyState, so any spacing or truncation change
 * in EmptyState also changes the error screen. LoadingState checks AppAnimation.animationsEnabled
 * when it composes and either runs an infinite alpha transition or uses a fixed alpha. Colors and
 * text styles come from AppTheme each time these functions compose.
 */
package app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppAnimation
import app.theme.AppTheme

@Composable
internal fun AppDivider(
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colors.divider
) {
    // The Box has no content. Its fixed 1dp height over the full width makes the background color
    // the whole visible line.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(color)
    )
}

/**
 * Displays an empty state with an icon, title, optional message and optional action.
 */
@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    message: String? = null,
    icon: ImageVector = AppIcons.Box,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null
) {
    val colors = AppTheme.colors
    val typography = AppTheme.typography

    // Top arrangement plus 64dp vertical padding places the content near the top of the parent
    // rather than centering it vertically.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 64.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A 68dp tile with 22dp corner radius surrounds the 24dp icon. The icon's
        // contentDescription is null, so it is decorative and the title carries the meaning.
        Box(
            modifier = Modifier
                .size(68.dp)
                .background(colors.accentSoftBackground, RoundedCornerShape(22.dp)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = colors.accent
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Long titles stop at two lines with an ellipsis, so the button below stays at a
        // predictable height.
        Text(
            text = title,
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = typography.h3.copy(
                fontSize = 21.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 30.sp
            )
        )

        // The 12dp spacer is added only together with the message, so a missing message leaves no
        // extra gap.
        if (message != null) {
            Spacer(modifier = Modifier.height(12.dp))

            Text(
                text = message,
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                style = typography.body.copy(
                    fontSize = 13.sp,
                    lineHeight = 24.sp
                )
            )
        }

        // Both the label and the callback must be non-null. If only one is given, neither the
        // spacer nor the button appears.
        if (actionLabel != null && onAction != null) {
            Spacer(modifier = Modifier.height(24.dp))
            AppButton(
                text = actionLabel,
                onClick = onAction,
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Primary,
                size = ButtonSize.Md
            )
        }
    }
}

/**
 * Displays a user-facing load failure state.
 */
@Composable
fun ErrorState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    title: String = "加载失败",
    icon: ImageVector = AppIcons.Alert
) {
    // This call always passes a fixed retry label and the non-null onRetry, so the error view
    // always shows the action button.
    EmptyState(
        title = title,
        message = message,
        icon = icon,
        actionLabel = "重试",
        onAction = onRetry,
        modifier = modifier
    )
}

/**
 * Displays a loading text hint that pulses when animations are enabled.
 */
@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    // The alpha runs from 1 to 0.5 over 750ms and reverses back, so one full pulse takes 1.5s.
    // With animations off, no transition is created and alpha stays 1.
    val opacity = if (AppAnimation.animationsEnabled) {
        rememberInfiniteTransition(label = "loading")
            .animateFloat(
                initialValue = 1f,
                targetValue = 0.5f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 750),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "loading-opacity"
            )
            .opacityValue()
    } else {
        1f
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 64.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        // The alpha modifier is applied only to the Text, so the surrounding Box and its padding
        // are not faded.
        Text(
            text = "正在加载…",
            modifier = Modifier.alpha(opacity),
            color = AppTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.overline.copy(
                lineHeight = 18.sp
            )
        )
    }
}

/**
 * Reading value inside the composable records a state read. Each animation frame therefore
 * recomposes LoadingState with the new opacity.
 */
private fun State<Float>.opacityValue(): Float = value

/**
 * Displays a warning notice that previously loaded content is shown while offline.
 */
@Composable
fun OfflineBanner(
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    message: String = "网络不可用，展示的是上次加载的内容"
) {
    // NoticeBar supplies the layout, using the Warn style. This function adds the 18dp offline
    // icon and a fixed retry label wired to onRetry.
    NoticeBar(
        text = message,
        modifier = modifier,
        style = BannerStyle.Warn,
        leadingIcon = {
            Icon(
                imageVector = AppIcons.Offline,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = AppTheme.colors.accent
            )
        },
        actionText = "重试",
        onAction = onRetry
    )
}
