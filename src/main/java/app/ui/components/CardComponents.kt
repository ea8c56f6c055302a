/*
 * Provides shared card and list building blocks for Compose screens. cardSurface turns the
 * configured card style and the current theme into a modifier chain: an optional shadow, then
 * clip, fill and an optional border. AppCard and AppListContainer wrap a Column in that surface,
 * with corners taken from the UI config. ArticleCard passes straight through to KnowledgeCard,
 * which draws its own fixed surface and shows covers through ArticleCover. ArticleCover falls back
 * to ArticleCoverPlaceholder when no URL resolves, while the image loads, or when it fails.
 * KeyValueRow, SectionHeader and SectionLabel lay out text rows for detail lists and section
 * titles.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.locals.LocalAppUiConfig
import app.model.EncyclopediaEntry
import app.theme.AppDimens
import app.theme.AppTheme
import app.theme.LocalDarkTheme
import app.theme.clampedHeightDp
import coil.compose.SubcomposeAsyncImage
import config.AppInfo

/**
 * Builds a card's surface modifier from the tinted flag and the cardStyle string in
 * LocalAppUiConfig. A style string not matched below gets no border and no shadow, only the
 * clipped fill.
 */
@Composable
fun cardSurface(
    modifier: Modifier,
    shape: Shape,
    tinted: Boolean = false,
): Modifier {
    val colors = AppTheme.colors
    val cardStyle = LocalAppUiConfig.current.cardStyle
    val fill = if (tinted) colors.accentSoftBackground else colors.surface
    // Branch order matters here. "flat" is checked first, so a flat style drops the border even
    // when tinted is true. Otherwise, tinted or "tint" gives the accent container border, and the
    // two outlined styles give the plain border.
    val borderColor = when {
        cardStyle == "flat" -> null
        tinted || cardStyle == "tint" -> colors.accentContainer
        cardStyle == "outlined" || cardStyle == "outlined_raised" -> colors.border
        else -> null
    }
    // Only "float" and "outlined_raised" pick a shadow state, and its dp value becomes the shadow
    // elevation.
    val shadowState = when (cardStyle) {
        "float" -> BindPhoneState.E2
        "outlined_raised" -> BindPhoneState.E1
        else -> null
    }
    // Shadows are only drawn outside of the dark theme.
    val surfaced = shadowState?.takeIf { !LocalDarkTheme.current }?.let { state ->
        modifier.shadow(state.dp, shape)
    } ?: modifier
    // The shadow is added before clip so the clip does not cut it off, and the border comes last
    // so it is drawn over the fill. For example, "outlined_raised" in the light theme yields
    // shadow, clip, surface fill, then a 1.dp border in colors.border.
    return surfaced
        .clip(shape)
        .background(fill, shape)
        .let { withFill -> borderColor?.let { color -> withFill.border(1.dp, color, shape) } ?: withFill }
}

/**
 * Full-width Column drawn on cardSurface. A pressable modifier is chained in only when onClick is
 * non-null, and tinting follows only the config's "tint" style.
 */
@Composable
fun AppCard(
    modifier: Modifier = Modifier,
    style: CardStyle = CardStyle.Surface,
    onClick: (() -> Unit)? = null,
    contentPadding: PaddingValues = PaddingValues(
        horizontal = AppTheme.spacing.cardPad,
        vertical = AppTheme.spacing.cardPad,
    ),
    content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit,
) {
    // The corner radius comes from clampedHeightDp on the current UI config, the same source
    // AppListContainer uses, so cards and list containers share corner rounding.
    val cardShape = RoundedCornerShape(LocalAppUiConfig.current.clampedHeightDp())
    val tinted = LocalAppUiConfig.current.cardStyle == "tint"
    // contentPadding is applied after cardSurface, so the fill, border and shadow cover the whole
    // card and only the content is inset. By default every side gets cardPad.
    Column(
        modifier = cardSurface(
            modifier = modifier
                .fillMaxWidth()
                .then(onClick?.let { tap ->
                    Modifier.pressable(
                        onClick = tap,
                    )
                } ?: Modifier),
            shape = cardShape,
            tinted = tinted,
        )
            .padding(contentPadding),
        content = content,
    )
}

/**
 * Uses the same surface and corners as AppCard but is never tinted and has no padding or click
 * handling, so rows placed inside run edge to edge.
 */
@Composable
fun AppListContainer(
    modifier: Modifier = Modifier,
    content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit,
) {
    Column(
        modifier = cardSurface(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(LocalAppUiConfig.current.clampedHeightDp()),
        ),
        content = content,
    )
}

/**
 * Passes every argument unchanged to KnowledgeCard.
 */
@Composable
fun ArticleCard(
    entry: EncyclopediaEntry,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    stacked: Boolean = false,
) {
    KnowledgeCard(
        entry = entry,
        onClick = onClick,
        modifier = modifier,
        stacked = stacked,
    )
}

@Composable
fun ArticleCover(
    url: String?,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colors
    // The raw url goes through AppInfo.resolveUrl. A null result shows the placeholder icon and
    // starts no image load.
    val imageUrl = AppInfo.resolveUrl(url)
    // The clip and soft accent background sit on the Box. Both the cropped image and the centered
    // placeholder therefore get radiusMd corners, and the background shows behind the icon.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(AppDimens.radiusMd))
            .background(colors.accentSoftBackground),
        contentAlignment = Alignment.Center,
    ) {
        if (imageUrl == null) {
            ArticleCoverPlaceholder()
        } else {
            // The same placeholder is shown while loading and on error, so a failed image looks
            // the same as a missing one.
            SubcomposeAsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                loading = { ArticleCoverPlaceholder() },
                error = { ArticleCoverPlaceholder() },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

@Composable
fun ArticleCoverPlaceholder() {
    // requiredSize keeps the icon at 22.dp even when the parent's constraints are tighter or
    // looser.
    Icon(
        imageVector = AppIcons.Book,
        contentDescription = null,
        modifier = Modifier.requiredSize(22.dp),
        tint = AppTheme.colors.textTertiary,
    )
}

@Composable
fun KeyValueRow(
    key: String,
    value: String,
    modifier: Modifier = Modifier,
    emphasized: Boolean = false,
    verticalPadding: Dp = 12.dp,
) {
    val colors = AppTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = verticalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The key Text has no weight, so the Row measures it first and the value gets only the
        // width left after the 20.dp spacer. A long key can therefore narrow the value, and the
        // key itself is capped at two lines.
        Text(
            text = key,
            color = colors.textTertiary,
            style = AppTheme.typography.body.copy(
                fontSize = 13.sp,
                lineHeight = 22.sp,
            ),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.width(20.dp))
        // The value is right-aligned and wraps to at most three lines. The emphasized flag only
        // switches its weight from Medium to SemiBold.
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            textAlign = TextAlign.End,
            style = AppTheme.typography.body.copy(
                fontWeight = if (emphasized) FontWeight.SemiBold else FontWeight.Medium,
                fontSize = 13.sp,
                lineHeight = 22.sp,
            ),
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            softWrap = true,
        )
    }
}

/**
 * Draws its own surface with a fixed fill and a 1.dp border instead of calling cardSurface, so the
 * configured card style does not affect it. Stacked cards use 8.dp corners with the cover above
 * the title, and other cards use 16.dp corners in a row layout.
 */
@Composable
fun KnowledgeCard(
    entry: EncyclopediaEntry,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    stacked: Boolean = false,
) {
    val colors = AppTheme.colors
    val shape = RoundedCornerShape(if (stacked) 8.dp else 16.dp)
    // Both layouts share this chain, so clipping, fill, border and the pressable modifier stay the
    // same whichever branch runs.
    val cardModifier = modifier
        .fillMaxWidth()
        .clip(shape)
        .background(colors.surface)
        .border(1.dp, colors.border, shape)
        .pressable(onClick = onClick)
    if (stacked) {
        Column(modifier = cardModifier) {
            // A null or blank coverUrl omits the cover entirely rather than showing the
            // placeholder. Otherwise the cover fills the width at aspect ratio 1.4, so a
            // 140.dp-wide card gets a 100.dp-tall image.
            entry.coverUrl?.takeIf { it.isNotBlank() }?.let { cover ->
                ArticleCover(
                    url = cover,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1.4f),
                )
            }
            Text(
                text = entry.title,
                color = colors.textPrimary,
                style = AppTheme.typography.h3.copy(
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                ),
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    } else {
        // The row is at least 104.dp tall with a 16.dp inset. It holds a 72.dp cover, the weighted
        // text column, and a chevron centered vertically.
        Row(
            modifier = cardModifier
                .defaultMinSize(minHeight = 104.dp)
                .padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            entry.coverUrl?.takeIf { it.isNotBlank() }?.let { cover ->
                ArticleCover(
                    url = cover,
                    modifier = Modifier.size(72.dp),
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = entry.title,
                    color = colors.textPrimary,
                    style = AppTheme.typography.h3,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // The spacer and summary line appear only when summaryOrExcerpt returns non-blank
                // text, so single-title cards keep no gap below the title.
                entry.summaryOrExcerpt()?.takeIf { it.isNotBlank() }?.let { text ->
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = text,
                        color = colors.textTertiary,
                        style = AppTheme.typography.overline.copy(lineHeight = 19.sp),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Icon(
                imageVector = AppIcons.ChevronRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp).align(Alignment.CenterVertically),
                tint = colors.textTertiary,
            )
        }
    }
}

@Composable
fun SectionHeader(
    label: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onActionClick: (() -> Unit)? = null,
    trailingText: String? = null,
) {
    val colors = AppTheme.colors
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = colors.textPrimary,
            style = AppTheme.typography.h3.copy(
                fontSize = 18.sp,
                lineHeight = 25.2.sp,
                fontWeight = FontWeight.SemiBold,
            ),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Trailing text appears only when there is no actionLabel. It and the Spacer after it both
        // have weight 1f, so they split the leftover width equally and the trailing text gets at
        // most half.
        if (trailingText != null && actionLabel == null) {
            Spacer(Modifier.width(AppDimens.spaceSm))
            Text(
                text = trailingText,
                modifier = Modifier.weight(1f),
                color = colors.textSecondary,
                style = AppTheme.typography.overline,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Spacer(Modifier.weight(1f))
        // The action needs both a label and a callback. With a label but no callback, nothing is
        // shown on the right and the trailing text is suppressed as well.
        if (actionLabel != null && onActionClick != null) {
            Row(
                modifier = Modifier
                    .tappable(onClick = onActionClick)
                    .padding(vertical = AppDimens.spaceXs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = actionLabel,
                    color = colors.accent,
                    style = AppTheme.typography.overline,
                    maxLines = 1,
                )
                Icon(
                    imageVector = AppIcons.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = colors.accent,
                )
            }
        }
    }
}

@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    // A plain h3 title with a 2.dp start inset and no row, spacer or action.
    Text(
        text = text,
        modifier = modifier.padding(start = 2.dp),
        color = AppTheme.colors.textPrimary,
        style = AppTheme.typography.h3,
    )
}
