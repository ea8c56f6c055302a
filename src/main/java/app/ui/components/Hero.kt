/*
 * Builds two reusable Compose surfaces: a balance card with a decorative ring, and a coloured
 * notice banner. BalanceHero and NoticeBar both read colours from AppTheme.colors and text styles
 * from AppTheme.typography, and they share no state. The ring is drawn by the private drawRing
 * helper, which BalanceHero calls from its drawBehind block. NoticeBar maps its BannerStyle to a
 * background and foreground colour pair. It adds click handling only for the callbacks the caller
 * supplies.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTheme

/**
 * Balance hero card: a label above the value and its unit, which share a
 * baseline, on a rounded card background with a thin ring drawn near the
 * top-right corner.
 */
@Composable
fun BalanceHero(
    label: String,
    value: String,
    unit: String = "金豆",
) {
    val colors = AppTheme.colors

    // Modifier order matters here. The clip comes before the background so the fill is rounded,
    // and it also cuts off any part of the ring outside the card. drawBehind sits before the
    // padding, so its size is the full card and not the padded content area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(colors.surface)
            .drawBehind { drawRing(colors, this) }
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            color = colors.accent.copy(alpha = 0.85f),
            style = AppTheme.typography.overline,
        )
        Spacer(Modifier.height(12.dp))
        // Alignment.Bottom is overridden per child by alignByBaseline. The 40sp value and the 13sp
        // unit therefore sit on one text baseline instead of sharing a bottom edge.
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = value,
                modifier = Modifier.alignByBaseline(),
                color = colors.accent,
                style = AppTheme.typography.display.copy(
                    fontSize = 40.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = (-1).sp,
                    lineHeight = 46.sp,
                ),
            )
            Text(
                text = unit,
                modifier = Modifier.alignByBaseline(),
                color = colors.accent,
                style = AppTheme.typography.overline.copy(fontSize = 13.sp),
            )
        }
        // This trailing gap adds 12dp below the row, on top of the card's 24dp padding.
        Spacer(Modifier.height(12.dp))
    }
}

/**
 * A 1dp stroked ring of 75dp radius centred 20dp in from the right edge and
 * 35dp down from the top, in the primary color at 14% alpha.
 */
private fun drawRing(
    colors: AppColors,
    drawScope: DrawScope,
) = with(drawScope) {
    // On a card 360dp wide, the centre is (340dp, 35dp) and the 75dp radius spans x 265–415dp and
    // y −40–110dp. Only the lower-left arc stays inside the clip.
    val cx = size.width - 20.dp.toPx()
    val cy = 35.dp.toPx()
    drawCircle(
        color = colors.accent.copy(alpha = 0.14f),
        radius = 75.dp.toPx(),
        center = Offset(cx, cy),
        style = Stroke(width = 1.dp.toPx()),
    )
}

/** NoticeBar: a full-width icon + msg (+ optional action) banner. */
@Composable
fun NoticeBar(
    text: String,
    modifier: Modifier = Modifier,
    style: BannerStyle = BannerStyle.Brand,
    leadingIcon: (@Composable () -> Unit)? = null,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    val colors = AppTheme.colors
    val dims = AppDimens
    // Muted and Line both resolve to textTertiary, so those two styles look the same.
    val bg = when (style) {
        BannerStyle.Brand   -> colors.brand
        BannerStyle.Warn    -> colors.warning
        BannerStyle.Danger  -> colors.danger
        BannerStyle.Success -> colors.success
        BannerStyle.Muted   -> colors.textTertiary
        BannerStyle.Gold    -> colors.gold
        BannerStyle.Line    -> colors.textTertiary
    }
    // Every style except Gold draws its icon and text in onBrand.
    val fg = when (style) {
        BannerStyle.Brand   -> colors.onBrand
        BannerStyle.Warn    -> colors.onBrand
        BannerStyle.Danger  -> colors.onBrand
        BannerStyle.Success -> colors.onBrand
        BannerStyle.Muted   -> colors.onBrand
        BannerStyle.Gold    -> colors.onGold
        BannerStyle.Line    -> colors.onBrand
    }
    // The pressable modifier is added only when onClick is non-null. Because it comes before the
    // padding, the whole padded bar responds to presses.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.pressable(onClick) else Modifier)
            .background(bg, RoundedCornerShape(12.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(dims.spaceSm),
    ) {
        // A caller-supplied icon replaces the default and does not receive the fg tint, so the
        // caller must colour it.
        if (leadingIcon != null) {
            leadingIcon()
        } else {
            // The 2dp top padding inside the 18dp box shrinks the glyph area to 16dp tall and
            // nudges it down. This lines it up with the first text line, since the row aligns
            // children to the top.
            Icon(
                imageVector = AppIcons.Info,
                contentDescription = null,
                tint = fg,
                modifier = Modifier
                    .size(18.dp)
                    .padding(top = 2.dp),
            )
        }
        // weight(1f) lets the message take the leftover width, which keeps the action text pinned
        // at the end. The message wraps up to three lines before it is ellipsised.
        Text(
            text = text,
            style = AppTheme.typography.overline,
            color = fg,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The action appears only when both the label and the callback are given; either one alone
        // shows nothing.
        if (actionText != null && onAction != null) {
            // The start padding comes after tappable, so it is part of the tap target. It also
            // adds to the row's spaceSm gap, leaving twice spaceSm between the message and the
            // action.
            Text(
                text = actionText,
                style = AppTheme.typography.overline.copy(fontWeight = FontWeight.SemiBold),
                color = fg,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .tappable(onClick = onAction)
                    .padding(start = dims.spaceSm),
            )
        }
    }
}
