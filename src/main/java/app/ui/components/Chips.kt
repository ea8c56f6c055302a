/*
 * Draws small rounded labels: a selectable pill, a horizontal row of pills, and a non-interactive
 * state chip. FilterRow turns each option's position into a FilterPill and reports taps by index,
 * so the caller owns selectedIndex and must pass back the new value for the highlight to move.
 * StateChip picks its background and text colours from a BannerStyle tone. Colours come from
 * AppTheme.colors and most sizes from AppDimens.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppDimens
import app.theme.AppTheme

@Composable
fun FilterPill(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val colors = AppTheme.colors
    val d = AppDimens
    // The caller's modifier is applied first, then background and border, with padding last so it
    // sits inside the filled, bordered shape.
    val baseModifier = modifier
        .defaultMinSize(minHeight = d.controlHeight)
        .background(if (selected) colors.accent else colors.surfaceVariant, RoundedCornerShape(10.dp))
        .border(1.dp, if (selected) colors.accent else colors.border, RoundedCornerShape(10.dp))
        .tappable(onClick = onClick)
        .padding(horizontal = 16.dp, vertical = d.spaceSm)

    Box(baseModifier, contentAlignment = Alignment.Center) {
        // One line with an ellipsis, so a long label is cut off rather than making the pill
        // taller.
        Text(
            text = text,
            color = if (selected) colors.onAccent else colors.textTertiary,
            style = AppTheme.typography.overline.copy(fontWeight = FontWeight.SemiBold),
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
fun FilterRow(
    options: List<String>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(AppDimens.spaceMd),
    ) {
        // Selection is by position: with options ["All", "Open"] and selectedIndex 1 only "Open"
        // is highlighted, tapping "All" calls onSelect(0), and an index outside the list
        // highlights none.
        itemsIndexed(options) { index, option ->
            FilterPill(
                text = option,
                selected = index == selectedIndex,
                onClick = { onSelect(index) },
            )
        }
    }
}

@Composable
fun StateChip(
    text: String,
    tone: BannerStyle = BannerStyle.Brand,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
) {
    val colors = AppTheme.colors
    // Gold is the only tone whose colours depend on selected. For every other tone selected has no
    // effect.
    val bg = when (tone) {
        BannerStyle.Brand -> colors.accentSoftBackground
        BannerStyle.Gold -> if (selected) colors.gold else colors.goldBg
        BannerStyle.Success -> colors.successBg
        BannerStyle.Warn -> colors.warnBg
        BannerStyle.Danger -> colors.dangerBg
        BannerStyle.Muted -> colors.surfaceVariant
        BannerStyle.Line -> Color.Transparent
    }
    // Muted and Line share the same text colour and differ only in background and border.
    val content = when (tone) {
        BannerStyle.Brand -> colors.accentStrong
        BannerStyle.Gold -> if (selected) colors.onGold else colors.goldDeep
        BannerStyle.Success -> colors.success
        BannerStyle.Warn -> colors.warning
        BannerStyle.Danger -> colors.danger
        BannerStyle.Muted -> colors.textTertiary
        BannerStyle.Line -> colors.textTertiary
    }

    val d = AppDimens
    val baseModifier = modifier
        .defaultMinSize(minHeight = 28.dp)
        .background(bg, RoundedCornerShape(d.radiusSm))
        .let {
            // Only Line gets a border, since its transparent background would otherwise leave the
            // chip with no visible edge.
            if (tone == BannerStyle.Line) it.border(1.dp, colors.border, RoundedCornerShape(d.radiusSm)) else it
        }
        .padding(horizontal = d.spaceMd, vertical = d.spaceXs)

    Box(baseModifier, contentAlignment = Alignment.Center) {
        Text(
            text = text,
            color = content,
            style = AppTheme.typography.micro.copy(fontWeight = FontWeight.SemiBold),
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}
