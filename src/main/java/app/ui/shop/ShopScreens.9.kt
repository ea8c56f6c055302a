/*
 * Provides shop UI pieces and one parser. ShopQuantityCard is a stepper that reports each tap as a
 * delta rather than a new value. statusTone maps order status strings to banner styles.
 * parseDetail walks product detail HTML with imgTagPattern, turning each image tag into an Image
 * block and handing the text between tags to addPlainTextItem. ShopCover shows a cropped remote
 * image or a bag icon when the URL does not resolve.
 */
package app.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.theme.AppTheme
import app.ui.components.AppIcons
import app.ui.components.BannerStyle
import app.ui.components.tappable

import config.AppInfo

import coil.compose.SubcomposeAsyncImage


// Matches <img> tags and captures the value of their src attribute.
private val imgTagPattern =
    Regex("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>", RegexOption.IGNORE_CASE)

/**
 * Minus is enabled only above 1 and plus only below 99. The caller adds the -1 or +1 delta to the
 * quantity, so taps keep it within 1 to 99.
 */
@Composable
internal fun ShopQuantityCard(
    state: ShopProductState,
    onQuantityChange: (Int) -> Unit,
) {
    val colors = AppTheme.colors
    Row(
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("兑换数量", color = colors.textSecondary, style = AppTheme.typography.body)
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .border(1.dp, colors.border, RoundedCornerShape(12.dp)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "−",
                color = colors.textPrimary,
                style = AppTheme.typography.h3.copy(fontSize = 22.sp),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .size(44.dp)
                    .background(colors.surfaceVariant)
                    .tappable(enabled = state.quantity > 1) { onQuantityChange(-1) }
                    .padding(top = 2.dp),
            )
            Text(
                text = "${state.quantity}",
                color = colors.textSecondary,
                style = AppTheme.typography.body,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(52.dp),
            )
            Text(
                text = "+",
                color = colors.textPrimary,
                style = AppTheme.typography.h3.copy(fontSize = 22.sp),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .size(44.dp)
                    .background(colors.surfaceVariant)
                    .tappable(enabled = state.quantity < 99) { onQuantityChange(1) }
                    .padding(top = 2.dp),
            )
        }
    }
}

/**
 * Matching is exact and case-sensitive, so any unlisted or differently cased status falls through
 * to Brand.
 */
internal fun statusTone(status: String): BannerStyle = when (status) {
    "DONE" -> BannerStyle.Success
    "PENDING" -> BannerStyle.Warn
    "CANCELED", "REFUNDED" -> BannerStyle.Muted
    else -> BannerStyle.Brand
}

// Splits product detail HTML into plain-text blocks and image blocks.
fun parseDetail(detail: String): List<ContentBlock> {
    // Blank input, including whitespace only, gives no blocks at all.
    if (detail.isBlank()) return emptyList()
    val blocks = mutableListOf<ContentBlock>()
    var cursor = 0
    // For "ab<img src='x.png'>cd" the match spans indices 2 to 18. The text "ab" is passed first,
    // then Image("x.png") is added, and the cursor moves to 19, which leaves "cd" for the trailing
    // call.
    imgTagPattern.findAll(detail).forEach { match ->
        addPlainTextItem(blocks, detail.substring(cursor, match.range.first))
        val src = match.groupValues[1].trim()
        // An image block is added only when the trimmed src is non-empty.
        if (src.isNotEmpty()) blocks += ContentBlock.Image(src)
        // range.last is inclusive, so adding 1 starts the next text slice just after the closing
        // bracket.
        cursor = match.range.last + 1
    }
    // This passes the text after the last tag, or the whole string when there are no tags.
    addPlainTextItem(blocks, detail.substring(cursor))
    return blocks
}

@Composable
private fun ShopCover(
    url: String?,
    modifier: Modifier = Modifier,
    isTile: Boolean = false,
    fallbackDarkContent: Boolean = false,
) {
    val colors = AppTheme.colors
    Box(
        modifier = modifier.background(colors.textTertiary),
        contentAlignment = Alignment.Center,
    ) {
        val resolved = AppInfo.resolveUrl(url)
        // When resolveUrl yields null, no image request is made and the icon is shown instead.
        if (resolved == null) {
            Icon(
                AppIcons.Bag,
                contentDescription = null,
                tint = if (fallbackDarkContent) colors.textTertiary else colors.textPrimary,
                modifier = if (fallbackDarkContent) {
                    Modifier.size(24.dp)
                } else {
                    Modifier.sizeIn(maxWidth = 210.dp, maxHeight = 210.dp).fillMaxSize()
                },
            )
        } else {
            SubcomposeAsyncImage(
                model = resolved,
                contentDescription = null,
                loading = { Box(Modifier.fillMaxSize()) },
                error = { Icon(AppIcons.Bag, contentDescription = null, tint = AppTheme.colors.textTertiary) },
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
