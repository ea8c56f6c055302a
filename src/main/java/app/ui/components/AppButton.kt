/*
 * Draws the app's themed push button in two forms. One is a full-width block that centres a button
 * capped at the theme's maximum content width; the other is the button itself. AppBlockButton only
 * wraps AppButton, so every colour, size and enabled rule lives in AppButton. AppButton picks fill
 * and label colour from the variant, and shape and type style from the size. It then chains the
 * tap handling, dimming, fill and optional outline onto the caller's modifier and lays any leading
 * content beside the label.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppTheme
import app.theme.AppDimens

@Composable
fun AppBlockButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.Primary,
    size: ButtonSize = ButtonSize.Lg,
    enabled: Boolean = true
) {
    Box(
        modifier = modifier
            .fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // widthIn comes before fillMaxWidth, so the button fills the Box but stops at
        // maxContentWidth; on a wide screen it stays centred at that width.
        AppButton(
            text = text,
            onClick = onClick,
            variant = variant,
            size = size,
            enabled = enabled,
            modifier = Modifier
                .widthIn(max = AppDimens.maxContentWidth)
                .fillMaxWidth()
        )
    }
}

@Composable
fun AppButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: ButtonVariant = ButtonVariant.Primary,
    size: ButtonSize = ButtonSize.Md,
    enabled: Boolean = true,
    content: (@Composable () -> Unit)? = null
) {
    val colors = AppTheme.colors
    // Both when blocks cover every ButtonVariant, so a new variant needs a branch in each. Outline
    // and Text share a transparent fill, and only Outline gets the border added below.
    val background = when (variant) {
        ButtonVariant.Primary -> colors.accent
        ButtonVariant.Gold -> colors.gold
        ButtonVariant.Outline -> Color.Transparent
        ButtonVariant.Text -> Color.Transparent
        ButtonVariant.Ghost -> colors.accentSoftBackground
        ButtonVariant.Quiet -> colors.surfaceVariant
        ButtonVariant.Danger -> colors.danger
        ButtonVariant.Disabled -> colors.surfaceVariant
        ButtonVariant.Overlay -> colors.overlay
    }
    val contentColor = when (variant) {
        ButtonVariant.Primary -> colors.onAccent
        ButtonVariant.Gold -> colors.onGold
        ButtonVariant.Outline -> colors.accent
        ButtonVariant.Text -> colors.accent
        ButtonVariant.Ghost -> colors.accent
        ButtonVariant.Quiet -> colors.textSecondary
        ButtonVariant.Danger -> colors.onBrand
        ButtonVariant.Disabled -> colors.textSecondary
        ButtonVariant.Overlay -> colors.onBrand
    }
    val shape = RoundedCornerShape(size.cornerRadius)
    val buttonTypography = AppTheme.typography
    // Lg and Md share the body style with a fixed 24sp line height, so they differ only through
    // the size's minHeight and cornerRadius.
    val baseTextStyle = when (size) {
        ButtonSize.Lg, ButtonSize.Md -> buttonTypography.body.copy(lineHeight = 24.sp)
        ButtonSize.Sm -> buttonTypography.overline
        ButtonSize.Xs -> buttonTypography.micro
    }
    val textStyle = baseTextStyle.copy(fontWeight = FontWeight.SemiBold)
    // Disabled buttons are dimmed and ignore taps
    val isClickable = enabled && variant != ButtonVariant.Disabled
    // The tap condition matches isClickable, so the dimming and the blocked taps always agree;
    // both must change together. The caller's modifier comes first, so anything it sets wraps
    // outside the tap area and fill.
    val clickableModifier = modifier
        .defaultMinSize(minHeight = AppDimens.buttonSize)
        .tappable(
            enabled = enabled && variant != ButtonVariant.Disabled,
            onClick = onClick
        )
    val borderModifier = if (variant == ButtonVariant.Outline) {
        Modifier.border(BorderStroke(1.dp, colors.border), shape)
    } else {
        Modifier
    }
    // alpha comes before background and border, so a disabled button dims its fill and outline at
    // 0.58 as well as its content. The border follows the fill so it draws on top.
    val finalModifier = clickableModifier
        .alpha(if (isClickable) 1f else 0.58f)
        .background(background, shape)
        .then(borderModifier)

    // The 16dp by 12dp padding is added after the background, so the fill spans the padding too.
    Box(
        modifier = finalModifier
            .defaultMinSize(minHeight = size.minHeight)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceSm)
        ) {
            // Optional leading content, such as an icon, sits left of the label with spaceSm
            // between them; null leaves only the label.
            content?.invoke()
            // Long labels wrap to two lines, then end in an ellipsis.
            Text(
                text = text,
                style = textStyle,
                color = contentColor,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
