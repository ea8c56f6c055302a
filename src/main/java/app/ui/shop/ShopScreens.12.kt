/*
 * Provides shop UI pieces: a row of sort tabs, a tinted placeholder icon and a square swipeable
 * image gallery. The tabs keep no state of their own. The caller holds the sort value, passes it
 * in and gets the next value back through onSortChange, and that value drives both the
 * highlighting and what the middle tab emits.
 */
package app.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.ui.components.AppIcons
import app.ui.components.tappable

/** Labels of the sort modes, indexed by sort value. */
private val ShopSortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

/**
 * Sort tabs. The middle tab toggles between the two gold-bean directions: it selects
 * ascending (1) unless ascending is already active, in which case it selects descending (2).
 */
@Composable
fun ShopSortTabs(sort: Int, onSortChange: (Int) -> Unit, modifier: Modifier = Modifier) {
    val colors = AppTheme.colors
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Used only by the middle tab, so it stays highlighted for either gold-bean direction.
        val goldSelected = sort == 1 || sort == 2
        // The tabs emit fixed values 0 and 3, and the middle value flips. For sort 0 the tabs emit
        // 0, 1, 3; for sort 1 they emit 0, 2, 3; for sort 2 they emit 0, 1, 3, so repeated taps
        // alternate between 1 and 2.
        listOf(0, if (sort == 1) 2 else 1, 3).forEachIndexed { index, value ->
            val selected = if (index == 1) goldSelected else value == sort
            Box(
                modifier = Modifier.weight(1f).heightIn(min = 44.dp)
                    .background(if (selected) colors.accent else Color.Transparent, RoundedCornerShape(8.dp))
                    .tappable(onClick = { onSortChange(value) })
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (index == 1) {
                        // The label shows the active direction, not the one a tap will select.
                        when (sort) {
                            1 -> "金豆 ↑"
                            2 -> "金豆 ↓"
                            else -> "金豆 ↕"
                        }
                    } else {
                        // Here value is only 0 or 3, so the index is always within the four
                        // labels.
                        ShopSortLabels[value]
                    },
                    color = if (selected) colors.onAccent else colors.textPrimary,
                    maxLines = 1,
                    style = AppTheme.typography.overline,
                )
            }
        }
    }
}

/**
 * requiredSize keeps the icon at size even when the parent offers less space; the icon has no
 * content description.
 */
@Composable
fun ShopImagePlaceholder(size: Dp = 36.dp) {
    Icon(
        AppIcons.Image,
        contentDescription = null,
        modifier = Modifier.requiredSize(size),
        tint = AppTheme.colors.textTertiary,
    )
}

/** Horizontal, square image gallery; an empty list still shows one page. */
@Composable
private fun ShopGallery(images: List<String>) {
    // Reading images.size inside the lambda lets the page count follow the list. With an empty
    // list there is still one page, and getOrNull(0) passes null to ShopImage.
    val pager = rememberPagerState(pageCount = { images.size.coerceAtLeast(1) })
    HorizontalPager(state = pager, modifier = Modifier.fillMaxWidth().aspectRatio(1f)) { page ->
        ShopImage(images.getOrNull(page), modifier = Modifier.fillMaxSize())
    }
}
