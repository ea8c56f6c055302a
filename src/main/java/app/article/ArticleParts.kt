/*
 * Small article-page composables: the in-article ad line, a generic horizontal card row, and a
 * fixed-width stacked entry card.
 */
package app.article

import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.EncyclopediaEntry
import app.ui.components.ArticleCard
import app.ui.components.HouseAdItem
import app.ui.components.NativeAdArea

/** The in-article ad line: a house-ad card when [ArticleState.nativeAd] is ready, nothing otherwise. */
@Composable
internal fun NativeParagraphLine(
    state: ArticleState,
    onShowNative: (ViewGroup) -> Unit,
    onOpenHouseAd: (HouseAdItem) -> Unit,
) {
    // Delegates to NativeAdArea with an 8 dp top spacing.
    NativeAdArea(area = state.nativeAd, onReady = {}, onOpenHouseAd = onOpenHouseAd, topSpacing = 8.dp)
}

/** 横向滑动的卡片列 */
@Composable
internal fun <T> HorizontalCarousel(
    items: List<T>,
    key: (T) -> Any,
    content: @Composable (T) -> Unit,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // Items sit 12 dp apart; contentPadding defaults to none, so callers add edge insets
    // themselves.
    LazyRow(contentPadding = contentPadding, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // key must return a distinct value for each item, since LazyRow rejects duplicate keys.
        items(items, key = key) { content(it) }
    }
}

/** 相关推荐的小卡片 */
@Composable
internal fun MiniIntroCard(entry: EncyclopediaEntry, onClick: () -> Unit) {
    // Width is fixed at 160 dp so the cards line up in the carousel.
    ArticleCard(entry = entry, onClick = onClick, modifier = Modifier.width(160.dp), stacked = true)
}
