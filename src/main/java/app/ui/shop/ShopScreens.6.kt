/*
 * Renders the shop product detail screen from a ShopProductState. Depending on that state it shows
 * a loading state, an error with retry, or a scrolling product page with a fixed exchange footer.
 * A bind-phone dialog can sit on top of any of these. One local flag, showCheckout, is set by the
 * footer's exchange action; while it is true and a product is loaded, a separate checkout page
 * replaces the whole layout. All data changes go back to the caller through the callbacks.
 */
package app.ui.shop

import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.ui.components.HouseAdItem
import app.model.ShopProduct
import app.theme.AppDimens
import app.theme.AppTheme
import app.ui.components.AppCard
import app.ui.components.AppIconButton
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.NativeAdArea
import app.ui.components.ScrollColumn
import app.ui.components.ShimmerBlock
import app.ui.components.ConfirmDialog
import app.ui.components.formatAmount
import app.ui.components.pageWidth
import coil.compose.SubcomposeAsyncImage
import androidx.compose.foundation.shape.RoundedCornerShape

// 商品列表排序：显示文案与对应的排序参数一一对应
private val shopSortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

/**
 * Paired by index with shopSortLabels, so both lists must keep the same length and order; for
 * example, index 1 pairs "金豆 ↑" with "price_asc".
 */
private val shopSortKeys = listOf("default", "price_asc", "price_desc", "redeemable")

/**
 * Matches opening and closing tags whose name starts with a letter, such as "<p>", "</div>" or
 * "<img src=x>". It does not match text like "<3" or "<!-- -->", because a letter must follow the
 * optional slash.
 */
private val htmlTagPattern = Regex("</?[a-zA-Z][^>]*>")

// 兑换订单的状态筛选，status 为 null 表示全部
private val orderStatusTabs = listOf(
    OrderFilter("全部", null),
    OrderFilter("待处理", "PENDING"),
    OrderFilter("已发货", "SHIPPED"),
    OrderFilter("已完成", "DONE")
)

/**
 * Stateless apart from showCheckout: every user action is passed out through a callback, and the
 * caller is expected to update state in response.
 */
@Composable
fun ShopProductScreen(
    state: ShopProductState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onSelectAddress: (Int) -> Unit,
    onQuantity: (Int) -> Unit,
    onExchange: () -> Unit,
    onDismissBindPrompt: () -> Unit,
    onOpenBindPhone: () -> Unit,
    onOpenAddresses: () -> Unit,
    onOpenOrders: () -> Unit,
    onShowNative: (ViewGroup) -> Unit,
    onOpenHouseAd: (HouseAdItem) -> Unit
) {
    // Nullable product that picks the branch below: a spinner while loading with no product, an
    // error when there is still no product, otherwise the details.
    val product = state.product
    val context = LocalContext.current
    // Theme colour set used for every background, text and icon tint on this screen.
    val c = AppTheme.colors
    // 是否进入填写信息页
    var showCheckout by remember { mutableStateOf(false) }

    // 先绑定手机号：确认后关闭提示并打开绑定手机号页
    if (state.bindRequired) {
        // Drawn before any early return, so the prompt also appears over the checkout page. Both
        // buttons call onDismissBindPrompt, so the caller must clear bindRequired or the dialog
        // stays up.
        ConfirmDialog(
            title = "先绑定手机号",
            message = "先绑定手机号才能继续，绑定后金豆与记录都会保留",
            onConfirm = {
                onDismissBindPrompt()
                onOpenBindPhone()
            },
            onDismiss = onDismissBindPrompt,
            confirmText = "去绑定",
            cancelText = "稍后"
        )
    }

    // 点“立即兑换”：进入独立的填写信息页
    if (showCheckout && product != null) {
        // Checkout takes over the whole screen, with no nav bar or footer from this page. It
        // shares the same state and callbacks for address, quantity and exchange.
        ShopCheckoutScreen(
            state = state,
            onBack = {
                if (!state.submitting) {
                    // Back is ignored while an exchange is submitting, so the user cannot leave
                    // the page mid-request; this is the only place showCheckout goes back to
                    // false.
                    showCheckout = false
                }
            },
            onSelectAddress = onSelectAddress,
            onQuantity = onQuantity,
            onExchange = onExchange,
            onOpenAddresses = onOpenAddresses
        )
        // Returning here skips composing the detail layout while checkout is open.
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().background(c.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The back arrow calls onBack directly, because the checkout branch has already returned
        // and cannot reach this point.
        AppNavBar(
            title = "商品详情",
            onBackClick = onBack,
            actions = {
                // 分享商品给朋友，把商品标题丢给系统分享面板。
                fun shareProduct() {
                    // Does nothing when no product is loaded or its title is blank, so nothing
                    // empty is ever shared.
                    val title = product?.title?.takeIf { it.isNotBlank() } ?: return
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_TEXT, title)
                    // startActivity can throw, for example when no activity handles the chooser; a
                    // failure is only logged and the screen carries on.
                    kotlin.runCatching {
                        // Wrapping the intent in a chooser makes the system show its picker every
                        // time instead of reusing a default app.
                        context.startActivity(Intent.createChooser(intent, "分享给好友"))
                    }.onFailure { Log.w("share", "拉不起系统分享", it) }
                }
                // “分享”与“兑换订单”入口
                AppIconButton(AppIcons.Share, contentDescription = "分享商品", onClick = ::shareProduct)
                AppIconButton(AppIcons.Doc, contentDescription = "兑换订单", onClick = onOpenOrders)
            }
        )

        // Loading shows only when there is no product yet; on a reload with a product already
        // present, the old details stay visible.
        if (state.loading && product == null) {
            LoadingState(
                modifier = Modifier
                    .pageWidth()
                    .padding(horizontal = AppTheme.spacing.padX, vertical = AppTheme.spacing.contentTop)
            )
        } else if (product == null) {
            // Reached when loading has finished with no product; a null error falls back to a
            // generic failure message.
            ErrorState(message = state.error ?: "商品加载失败", onRetry = onRetry, modifier = Modifier.fillMaxSize())
        } else {
            // weight(1f) gives the scroll area all the height left over, keeping the footer below
            // pinned to the bottom.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopCenter) {
                ScrollColumn {
                    Column(
                        modifier = Modifier.padding(horizontal = AppTheme.spacing.padX),
                        horizontalAlignment = Alignment.Start
                    ) {
                        AppCard(
                            content = {
                                Column {
                                    // 封面：固定比例圆角，加载中/失败显示占位
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .clip(RoundedCornerShape(AppDimens.radiusLg))
                                            .background(c.surface)
                                            .aspectRatio(4f / 3f),
                                        contentAlignment = Alignment.Center
                                    ) {
                                        // A null or blank cover skips the image request and shows
                                        // the bag icon straight away.
                                        if (!product.cover.isNullOrBlank()) {
                                            SubcomposeAsyncImage(
                                                model = product.cover,
                                                contentDescription = product.title,
                                                contentScale = ContentScale.Crop,
                                                modifier = Modifier.fillMaxSize(),
                                                loading = {
                                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                                        // Shimmer bar and label shown while the cover
                                                        // downloads; a failed download falls back to the
                                                        // same bag icon.
                                                        ShimmerBlock(
                                                            Modifier
                                                                .fillMaxWidth(0.72f)
                                                                .height(10.dp)
                                                        )
                                                        Spacer(Modifier.height(6.dp))
                                                        Text(
                                                            "加载中",
                                                            color = c.textTertiary,
                                                            style = AppTheme.typography.cap
                                                        )
                                                    }
                                                },
                                                error = { Icon(AppIcons.Bag, null, tint = c.textTertiary) }
                                            )
                                        } else {
                                            Icon(AppIcons.Bag, null, tint = c.textTertiary)
                                        }
                                    }
                                    Spacer(Modifier.height(12.dp))
                                    // 标题单独一行
                                    Text(product.title, style = AppTheme.typography.h2)
                                    Spacer(Modifier.height(8.dp))
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Text(
                                            "${formatAmount(product.coinPrice)}积分",
                                            style = AppTheme.typography.heroNum,
                                            color = c.accent
                                        )
                                    }
                                    // 库存紧缺/无货提示
                                    val stockHint = when {
                                        // Stock of zero or less reads as out of stock, 1 to 9
                                        // shows the exact count (stock 3 gives "仅剩 3 件"), and 10
                                        // or more shows no hint.
                                        product.stock <= 0 -> "暂时缺货"
                                        product.stock < 10 -> "库存紧缺 · 仅剩 ${product.stock} 件"
                                        else -> null
                                    }
                                    if (stockHint != null) {
                                        Spacer(Modifier.height(6.dp))
                                        Text(
                                            stockHint,
                                            style = AppTheme.typography.cap,
                                            color = c.danger
                                        )
                                    }
                                }
                            },
                            contentPadding = PaddingValues(0.dp)
                        )

                        Spacer(Modifier.height(16.dp))
                        AppCard(
                            content = {
                                Text(product.description, style = AppTheme.typography.body, color = c.textSecondary)
                                Spacer(Modifier.height(8.dp))
                                Text("收货方式：${if (product.isVirtual()) "无需收货地址" else "快递配送"}", style = AppTheme.typography.cap, color = c.textSecondary)
                                Text("当前库存：${product.stock}件", style = AppTheme.typography.cap, color = c.textSecondary)
                            }
                        )

                        // 商品详情：详情为空时退回商品简介
                        val detailBlocks = remember(product.detail) {
                            // Fallback chain: detail, then description, then a fixed "暂无详情" text.
                            // Because the cache is keyed only on product.detail, a change in
                            // description alone does not rebuild the blocks.
                            val detailText = product.detail.takeIf { it.isNotBlank() }
                                ?: product.description.takeIf { it.isNotBlank() }
                                ?: "暂无详情"
                            parseDetail(detailText)
                        }
                        // The detail card is left out when parsing gives no blocks.
                        if (detailBlocks.isNotEmpty()) {
                            Spacer(Modifier.height(AppDimens.spaceXl))
                            AppCard(
                                content = {
                                    detailBlocks.forEachIndexed { index, block ->
                                        if (index > 0) {
                                            // Adds 8dp between blocks but not before the first
                                            // one.
                                            Spacer(Modifier.height(8.dp))
                                        }
                                        // Each block is rendered in its own call, so the spacing
                                        // above sits between separate bodies.
                                        ShopDetailBody(listOf(block))
                                    }
                                },
                                contentPadding = PaddingValues(AppDimens.spaceLg)
                            )
                        }

                        // Ad slot at the end of the scroll content, with a no-op ready callback;
                        // house-ad taps go straight to the caller.
                        NativeAdArea(
                            area = state.nativeAd,
                            onReady = {},
                            onOpenHouseAd = onOpenHouseAd,
                            topSpacing = AppDimens.spaceXl
                        )
                    }
                }
            }

            // Remembered so the footer gets the same lambda on every recomposition. Setting the
            // flag makes the next composition take the checkout branch above.
            val showProductDialog = remember { { showCheckout = true } }
            // Placed outside the weighted Box so it stays fixed below the scrolling content while
            // the page scrolls.
            ShopProductFooter(product = product, isSubmitting = state.submitting, onExchange = showProductDialog)
        }
    }
}
