/*
 * Two shared Modifier extensions. appSurface paints a shaped surface, and pressable adds click
 * handling with a press-scale animation. pressable's press state comes from the same interaction
 * source it hands to clickable.
 */
package app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import app.theme.AppAnimation
import app.theme.AppTheme
import app.theme.LocalDarkTheme
import app.theme.AppDimens
@Composable
fun Modifier.appSurface(
    shape: Shape = RoundedCornerShape(AppDimens.radiusSm),
    color: Color,
    elevation: BindPhoneState = BindPhoneState.E1,
    borderColor: Color = AppTheme.colors.border,
): Modifier {
    // Dark theme draws a 1dp border and no shadow, while light theme draws a shadow sized by
    // elevation.dp and no border, so borderColor is used only in dark theme.
    val isDark = LocalDarkTheme.current
    return if (isDark) {
        this
            .background(color, shape)
            .border(1.dp, borderColor, shape)
    } else {
        // The shadow comes before the background in the chain, so the fill is drawn over the
        // shadowed layer.
        this
            .shadow(elevation = elevation.dp, shape = shape)
            .background(color, shape)
    }
}

@Composable
fun Modifier.pressable(
    onClick: () -> Unit,
    enabled: Boolean = true,
    role: Role = Role.Button,
    pressedScale: Float = 0.988f,
    indication: Indication? = null,
): Modifier {
    // The remembered source is shared with clickable below, which is the only way pressed can
    // become true, and it survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Scale eases over 180ms to pressedScale while pressed and back to 1f on release; when
    // disabled the target is always 1f, so a disabled item never shrinks.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed && enabled) pressedScale else 1f,
        animationSpec = tween(
            durationMillis = 180,
            easing = AppAnimation.easing,
        ),
        label = "pressScale",
    )
    // The local is read during composition; on each click its tap() runs before the caller's
    // onClick.
    val tappable = LocalTappableSource.current
    // graphicsLayer scales only the drawing, so layout size and neighbours do not move while
    // pressed.
    return graphicsLayer {
        scaleX = pressScale
        scaleY = pressScale
    }.clickable(
        interactionSource = interactionSource,
        indication = indication,
        enabled = enabled,
        role = role,
        onClick = {
            tappable.tap()
            onClick()
        },
    )
}
