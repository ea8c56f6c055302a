/*
 * Builds shop screens in Compose from model data. One card summarises a single address, and an
 * address picker lists addresses and marks one by index. A detail body renders a list of content
 * blocks as text or images. All three keep no state of their own: callers own the selected index
 * and the click handlers, and update their data through the callbacks.
 */
package app.ui.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.ShopAddress
import app.model.ShopProduct
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppCard
import app.ui.components.AppIcons
import app.ui.components.BannerStyle
import app.ui.components.IconTile
import app.ui.components.StateChip
import app.ui.components.tappable

@Composable
fun ShopAddressCard(address: ShopAddress, onClick: () -> Unit) {
    // AppCard takes onClick, so a tap anywhere on the card triggers it; the content sits inside
    // 16dp padding.
    AppCard(onClick = onClick, contentPadding = PaddingValues(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            IconTile(AppIcons.Location, size = 36.dp)
            // weight(1f) gives the text column all the width left over, which keeps the chevron at
            // the right edge.
            Column(Modifier.weight(1f)) {
                // Receiver and phone share one line, separated by two spaces.
                Text("${address.receiver}  ${address.phone}", color = AppTheme.colors.textPrimary, style = AppTheme.typography.h3)
                Spacer(Modifier.height(6.dp))
                Text(address.fullAddress, color = AppTheme.colors.textSecondary, style = AppTheme.typography.body.copy(fontSize = 13.sp, lineHeight = 21.sp))
                // The chip appears only for an address flagged as the default.
                if (address.isDefault) StateChip("默认", tone = BannerStyle.Brand)
            }
            Icon(AppIcons.ChevronRight, contentDescription = null, modifier = Modifier.size(16.dp), tint = AppTheme.colors.textSecondary)
        }
    }
}

@Composable
fun ShopAddressCard(
    product: ShopProduct,
    addresses: List<ShopAddress>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    onAdd: () -> Unit
) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The weighted title fills the row, which pushes the action link to the end.
            Text(
                "收货地址",
                style = AppTheme.typography.body,
                color = AppTheme.colors.textPrimary,
                modifier = Modifier.weight(1f),
            )
            // The label changes with whether the list is empty, but both labels call the same
            // onAdd callback.
            Text(
                "${if (addresses.isEmpty()) "去添加" else "管理"}",
                style = AppTheme.typography.body,
                color = AppTheme.colors.accent,
                modifier = Modifier.tappable(onClick = onAdd)
            )
        }
        Spacer(Modifier.height(AppDimens.spaceMd))
        // An empty list shows a hint in place of options, so selectedIndex has no effect here.
        if (addresses.isEmpty()) {
            Text("还没有收货地址，先添加一个再兑换", style = AppTheme.typography.body, color = AppTheme.colors.textSecondary)
        } else {
            // Selection is matched by position, so an index outside 0 until size, such as -1,
            // marks no option. Each callback captures its own index, so tapping the third option
            // reports 2.
            addresses.forEachIndexed { index, address ->
                 val isSelected = index == selectedIndex
                 showAddressOption(address, isSelected) { onSelect(index) }
            }
        }
    }
}

@Composable
fun ShopDetailBody(blocks: List<ContentBlock>) {
    Column(verticalArrangement = Arrangement.spacedBy(AppDimens.spaceXl), horizontalAlignment = Alignment.Start) {
        blocks.forEach { block ->
            when (block) {
                is ContentBlock.Text -> Text(
                    text = if (block.html) AnnotatedString.fromHtml(block.text, linkStyles = TextLinkStyles(style = SpanStyle(color = AppTheme.colors.accent, textDecoration = TextDecoration.Underline))) else AnnotatedString(block.text),
                    color = AppTheme.colors.textSecondary,
                    style = AppTheme.typography.body.copy(lineHeight = 22.sp),
                )

                is ContentBlock.Image -> ShopDetailImage(block.url, Modifier.fillMaxWidth())
            }
        }
    }
}
