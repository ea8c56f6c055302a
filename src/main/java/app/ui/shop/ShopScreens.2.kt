/*
 * Provides Compose UI pieces for the points shop, along with helpers for lists, state and HTML
 * tags. The orders entry point gets a ShopProductViewModel from a factory that captures the
 * container, then hands that model's state and methods to a ShopOrdersScreen overload, mapping a
 * tapped order to its orderNo. ShopProductCard places a cover box and an info column in a Row or a
 * Column, depending on horizontal. ShopProductFooter holds the exchange button. isNearListEnd
 * gives a three-item paging threshold, and two regexes match img tags and general HTML tags.
 */
package app.ui.shop

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import app.model.ShopAddress
import app.model.ShopProduct
import app.theme.AppColors
import app.theme.AppTheme
import app.ui.components.AppButton
import app.ui.components.AppCard
import app.ui.components.AppTextField
import app.ui.components.EmptyState
import app.core.LocalContainer
import app.ui.components.formatAmount

/**
 * Four sort labels, kept in display order.
 */
val ShopSortOptions = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

// Captures the src attribute of an <img> tag.
val ImgTagRegex = Regex(
    "<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>",
    RegexOption.IGNORE_CASE,
)

/**
 * Matches an opening or closing tag whose name starts with an ASCII letter, up to the next '>', so
 * text such as "a < b" is left alone.
 */
val HtmlTagRegex = Regex("</?[a-zA-Z][^>]*>")

@Composable
fun ShopOrdersScreen(
    onOpenOrder: (String) -> Unit,
    onBack: () -> Unit,
) {
    val container = LocalContainer.current
    // A new factory object is built on every recomposition. viewModel() only calls create when no
    // ShopProductViewModel is stored yet for this owner, so the container captured here matters
    // only on that first creation.
    val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return ShopProductViewModel(container) as T
        }
    }
    // viewModel() scopes the instance to the current ViewModelStoreOwner, so every call from the
    // same owner returns the same object.
    val viewModel: ShopProductViewModel = viewModel(factory = factory)
    // Passes the view model's methods as references, so each callback goes straight to that one
    // instance.
    ShopOrdersScreen(
        state = viewModel.getState(),
        onOpenOrder = { onOpenOrder(it.orderNo) },
        onBack = onBack,
        onRefresh = viewModel::refresh,
        onRetry = viewModel::retry,
        onLoadMore = viewModel::loadMore,
        onSelectFilter = viewModel::selectIndex,
    )
}

// True once the last visible item is within three items of the end of a non-empty list.
internal fun isNearListEnd(state: LazyListState): Boolean {
    // With no visible items the index falls back to 0.
    val lastVisibleIndex = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    val totalItemsCount = state.layoutInfo.totalItemsCount
    // For example, with 20 items the result is true once index 17 is visible and false at 16. An
    // empty list always gives false, even though lastVisibleIndex is 0.
    return totalItemsCount > 0 && lastVisibleIndex >= totalItemsCount - 3
}

/**
 * Reads .value, so a caller inside composition subscribes to changes of the flag.
 */
private fun readDerivedFlag(state: State<Boolean>): Boolean = state.value

private fun readString(state: MutableState<String>): String = state.value

/**
 * Writing the value triggers recomposition of readers.
 */
private fun setString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readBoolean(state: MutableState<Boolean>): Boolean = state.value

private fun setBoolean(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * A null address, or one that is not the default, starts the flag as false.
 */
private fun createFlagState(address: ShopAddress?): MutableState<Boolean> =
    mutableStateOf(address?.isDefault ?: false)

/**
 * Draws the product as a clickable card. Padding is zero so the cover can reach the card edges,
 * and each section supplies its own layout.
 */
@Composable
fun ShopProductCard(
    product: ShopProduct,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    horizontal: Boolean = false,
    compact: Boolean = false,
) {
    val colors = AppTheme.colors
    AppCard(
        modifier = modifier,
        onClick = onClick,
        contentPadding = PaddingValues(0.dp),
    ) {
        // The two lambdas let both layouts share the same content. The only difference is the
        // modifier given to the info column.
        val imageContent: @Composable () -> Unit = { ProductImageContent(horizontal, product, compact) }
        val infoContent: @Composable (Modifier) -> Unit = { infoModifier ->
            ProductInfoContent(compact, product, colors, infoModifier)
        }
        if (horizontal) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                imageContent()
                // weight(1f) lets the info column take the width left after the square image.
                infoContent(Modifier.weight(1f))
            }
        } else {
            imageContent()
            // In the vertical layout the info column spans the full card width below the image.
            infoContent(Modifier.fillMaxWidth())
        }
    }
}

@Composable
private fun ProductImageContent(selected: Boolean, product: ShopProduct, enabled: Boolean) {
    Box(
        modifier = if (selected) {
            Modifier
                .fillMaxHeight()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp))
        } else {
            // The vertical image is as wide as the card and square, with only its top corners
            // rounded.
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
        },
    ) {
        ShopCover(
            url = product.cover.orEmpty(),
            modifier = Modifier.fillMaxSize(),
            hiddenText = product.soldOut,
        )
    }
}

@Composable
private fun ProductInfoContent(
    enabled: Boolean,
    product: ShopProduct,
    colors: AppColors,
    modifier: Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = product.title,
            color = colors.textPrimary,
            fontSize = 13.sp,
            lineHeight = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "${formatAmount(product.coinPrice)} 金豆",
            color = colors.textSecondary,
            fontSize = 12.sp,
        )
        // soldOut is checked first, so a sold-out product reads as sold out even when stock is
        // positive. A zero or negative stock on a product that is not sold out falls to the last
        // label.
        Text(
            text = when {
                product.soldOut -> "已兑完"
                product.stock > 0 -> "可兑换"
                else -> "待上架"
            },
            color = when {
                product.soldOut -> colors.danger
                product.stock > 0 -> colors.accent
                else -> colors.textSecondary
            },
            fontSize = 11.sp,
        )
    }
}

@Composable
private fun ShopCover(
    url: String,
    modifier: Modifier,
    hiddenText: Boolean,
) {
    val colors = AppTheme.colors
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(colors.surface)
            .border(1.dp, colors.border, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // A sold-out cover gets an 8% black overlay. It is the first child of the Box, so the
        // placeholder text is drawn on top of it.
        if (hiddenText) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.08f)),
            )
        }
        Text(
            text = "商品图",
            color = colors.textSecondary,
            fontSize = 11.sp,
        )
    }
}

@Composable
fun ShopProductFooter(
    product: ShopProduct,
    isSubmitting: Boolean,
    onExchange: () -> Unit,
) {
    // navigationBarsPadding keeps the button above the system navigation bar when the footer sits
    // at the bottom of the screen.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.surface)
            .navigationBarsPadding()
            .padding(horizontal = AppTheme.spacing.padX, vertical = 16.dp),
    ) {
        AppButton(
            text = if (product.soldOut) "已兑完" else "立即兑换",
            onClick = onExchange,
            enabled = !product.soldOut && !isSubmitting,
        )
    }
}
