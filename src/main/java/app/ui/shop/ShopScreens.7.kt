/*
 * Builds Compose pieces for a shop screen: a segmented row of sort tabs, a product summary card,
 * and a helper that turns raw text into content blocks. The tabs keep no state of their own. The
 * caller owns selectedIndex and must update it inside onSelect, or the highlight never moves. The
 * summary reads only from the ShopProduct it is given. The text helper sorts input into HTML or
 * plain text using one shared tag pattern, and that pattern also decides when a block is empty.
 */
package app.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.ShopAddress
import app.model.ShopProduct
import app.theme.AppTheme
import app.ui.components.formatAmount

@Composable
private fun shopSortTabs(
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = AppTheme.colors
    val texts = AppTheme.typography
    // The 3dp padding sits inside the border, so the highlighted tab is drawn inset from the outer
    // rounded frame.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .border(1.dp, theme.border, RoundedCornerShape(10.dp))
            .background(theme.surface)
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // Selection is compared by position. If selectedIndex is outside the label range, no tab
        // is highlighted.
        sortKeys.forEachIndexed { index, label ->
            val selected = index == selectedIndex
            // weight(1f) gives every tab an equal share of the row width. clip comes before
            // background and clickable, so both the fill and the tap area follow the 7dp rounded
            // shape.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(7.dp))
                    .background(if (selected) theme.accent else Color.Transparent)
                    .clickable { onSelect(index) }
                    .padding(vertical = 9.dp, horizontal = 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (selected) theme.onAccent else theme.textSecondary,
                    style = texts.overline,
                )
            }
        }
    }
}

@Composable
private fun ShopProductSummary(product: ShopProduct) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = product.title,
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.h3,
        )
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            // The amount and its unit label are two Text calls aligned to the bottom, so the
            // larger 23sp number and the 11sp suffix share a baseline area.
            Text(
                text = formatAmount(product.coinPrice),
                color = AppTheme.colors.accent,
                style = AppTheme.typography.overline.copy(
                    fontSize = 23.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 32.sp,
                ),
            )
            Text(
                text = " 金豆",
                color = AppTheme.colors.accent,
                style = AppTheme.typography.cap.copy(fontSize = 11.sp),
            )
        }
        Spacer(Modifier.height(12.dp))
        // isVirtual() picks the line. Stock is shown only for physical products.
        Text(
            text = if (product.isVirtual()) "虚拟商品 · 无需收货地址" else "实物商品 · 库存 ${formatAmount(product.stock)}",
            color = AppTheme.colors.textSecondary,
            style = AppTheme.typography.cap,
        )
        Spacer(Modifier.height(14.dp))
        Text(
            text = product.description,
            color = AppTheme.colors.textPrimary,
            style = AppTheme.typography.body,
        )
    }
}

/**
 * Matches opening or closing tags that start with a letter, such as "<p>", "</b>" or "<br/>". Text
 * like "a < b" is not matched because a space follows the "<".
 */
private val htmlTagPattern = Regex("</?[a-zA-Z][^>]*>")

// 将一段文本加入列表：含 HTML 标签的整体去掉首尾空白后作为 HTML 段；
// 其余逐行去掉首尾空白、经过滤后以换行重新拼接。去掉标签后为空白的内容不加入。
fun addPlainTextItem(
    target: MutableList<ContentBlock>,
    text: String,
) {
    // If any tag appears anywhere, the whole text counts as HTML, so its inner lines and blank
    // lines are kept as they are.
    val isHtml = htmlTagPattern.containsMatchIn(text)
    val value = if (isHtml) {
        text.trim()
    } else {
        // Example: "  a \n\n b " becomes "a\nb".
        text.lineSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .joinToString("\n")
    }
    // Tags are stripped only for this check. Example: "<p> </p>" leaves " ", which is blank, so
    // nothing is added. The stored value still contains the tags.
    if (htmlTagPattern.replace(value, "").isBlank()) return
    target.add(ContentBlock.Text(text = value, html = isHtml))
}
// endregion

// region 订单

private val statusFilters = listOf(
    OrderFilter("全部", null),
    OrderFilter("待处理", "PENDING"),
    OrderFilter("已发货", "SHIPPED"),
    OrderFilter("已完成", "DONE"),
)
