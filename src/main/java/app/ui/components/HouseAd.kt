/*
 * Shows a tappable promotional card for an in-app item, picked by index from the app's feature
 * flags. NativeAdArea gates the card on the AdArea value: it draws nothing for AdAreaEmpty, and
 * for AdAreaReady it draws a spacer and then HouseAdCard. HouseAdCard asks rememberItem for its
 * item, then lays out an icon tile beside a title and a subtitle. The chosen HouseAdItem is passed
 * back through onClick.
 */
package app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.locals.LocalAppContext
import app.model.AdArea
import app.theme.AppDimens
import app.theme.AppTheme

@Composable
fun HouseAdCard(
    onClick: (HouseAdItem) -> Unit,
    modifier: Modifier = Modifier,
    index: Int = 0,
) {
    // A null pick ends the composable early, so no card and no reserved height appear for that
    // index.
    val item = rememberItem(index) ?: return
    AdBox(
        modifier = modifier
            .heightIn(min = HOUSE_AD_CARD_HEIGHT)
            .pressable(onClick = { onClick(item) }),
        contentPadding = PaddingValues(AppDimens.spaceLg),
        tagPlacement = AdFlowDirection.Flow,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconTile(
                icon = item.icon,
                tint = if (item.gold) AppTheme.colors.gold else AppTheme.colors.accent,
                background = if (item.gold) AppTheme.colors.goldBg else AppTheme.colors.accentSoftBackground,
                size = AppDimens.iconSize,
            )
            Spacer(Modifier.width(AppDimens.spaceMd))
            // A weight of 1f gives the text column the width left after the icon and spacer, so
            // long titles are cut with an ellipsis instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(
                    text = item.title,
                    style = AppTheme.typography.h3,
                    color = AppTheme.colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(AppDimens.spaceXs))
                Text(
                    text = item.subtitle,
                    style = AppTheme.typography.cap,
                    color = AppTheme.colors.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/**
 * This is the minimum card height; taller text can still grow the card past it.
 */
private val HOUSE_AD_CARD_HEIGHT = 96.dp

private val HOUSE_AD_COMPACT_HEIGHT = 56.dp

@Composable
fun NativeAdArea(
    area: AdArea,
    onReady: (AdArea) -> Unit,
    onOpenHouseAd: (HouseAdItem) -> Unit,
    modifier: Modifier = Modifier,
    topSpacing: Dp = 0.dp,
    adHeight: Dp = HOUSE_AD_CARD_HEIGHT,
    index: Int = 0,
) {
    when (area) {
        AdArea.AdAreaEmpty -> return
        AdArea.AdAreaReady -> {
            // The top spacing is added only in the ready state, so an empty area takes up no
            // vertical space.
            Spacer(Modifier.height(topSpacing))
            HouseAdCard(
                onClick = onOpenHouseAd,
                modifier = modifier,
                index = index,
            )
        }
    }
}

@Composable
private fun rememberItem(index: Int): HouseAdItem? {
    val context = LocalAppContext.current
    val flags = context.featureFlags
    // Keying on flags and index keeps the same pick across recompositions and re-runs pickTask
    // only when either key changes.
    return remember(flags, index) {
        RewardTaskSelector.pickTask(flags, index)
    }
}
