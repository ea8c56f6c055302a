/*
 * Draws a rounded placeholder block in the surface-variant colour. When animations are enabled it
 * fades between full and 40% opacity to signal loading.
 */
package app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import app.theme.AppAnimation
import app.theme.AppDimens
import app.theme.AppTheme

/** 加载占位块：开启动画时明暗呼吸，关闭时静止。尺寸由 [modifier] 决定。 */
@Composable
fun ShimmerBlock(modifier: Modifier = Modifier) {
    // When animations are off, no infinite transition is created and the block stays fully opaque.
    val alpha = if (AppAnimation.animationsEnabled) {
        rememberInfiniteTransition(label = "shimmer")
            .animateFloat(
                initialValue = 1f,
                targetValue = 0.4f,
                animationSpec = infiniteRepeatable(tween(durationMillis = 800), RepeatMode.Reverse),
                label = "shimmer-alpha",
            ).value
    } else {
        1f
    }
    // alpha comes before background, so the fade applies to the fill; in the other order the fill
    // would sit outside the faded layer.
    Box(
        modifier = modifier
            .alpha(alpha)
            .background(AppTheme.colors.surfaceVariant, RoundedCornerShape(AppDimens.spaceXs)),
    )
}
