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
import app.ui.components.ButtonVariant
import app.ui.components.AppCard
import app.ui.components.LoadingState
import app.ui.components.AppTextField
import app.ui.components.EmptyState
import app.core.LocalContainer

val ShopSortOptions = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

// Captures the src attribute of an <img> tag.
val ImgTagRegex = Regex(
    "<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>",
    RegexOption.IGNORE_CASE,
)

/**
 * This matches a single opening or closing tag whose name starts with a letter. For example,
 * replacing matches in "<b>hi</b>" with "" leaves "hi".
 */
val HtmlTagRegex = Regex("</?[a-zA-Z][^>]*>")

@Composable
fun ShopOrdersScreen(
    onOpenOrder: (String) -> Unit,
    onBack: () -> Unit,
) {
    val container = LocalContainer.current
    // A new factory object is built on every recomposition. viewModel() only calls create when no
    // ShopOrdersViewModel is stored yet for this owner, so the container captured here matters
    // only on that first creation.
    val factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            return ShopOrdersViewModel(container) as T
        }
    }
    // The view model outlives recomposition, so the state it exposes survives while the screen
    // redraws.
    val viewModel: ShopOrdersViewModel = viewModel(factory = factory)
    ShopOrdersContent(
        state = viewModel.state,
        onOpenOrder = onOpenOrder,
        onBack = onBack,
        onRefresh = viewModel::refresh,
        onLoad = viewModel::load,
        onLoadMore = viewModel::loadMore,
        onSelectFilter = viewModel::selectFilter,
    )
}

@Composable
internal fun ShopOrdersContent(
    state: ShopOrdersState,
    onOpenOrder: (String) -> Unit,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onLoad: () -> Unit,
    onLoadMore: () -> Unit,
    onSelectFilter: (Int) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopBar(title = "兑换记录", onBack = onBack)
        // weight(1f) gives the content all the height below the top bar.
        Box(modifier = Modifier.weight(1f)) {
            OrdersContent(
                state = state,
                onOpenOrder = onOpenOrder,
                onLoadMore = onLoadMore,
                onRefresh = onRefresh,
                onRetry = onLoad,
            )
        }
    }
}

// True once the last visible item is within three items of the end of a non-empty list.
private fun isNearListEnd(state: LazyListState): Boolean {
    // With nothing laid out yet, the last visible index falls back to 0, and the size check below
    // keeps an empty list from ever counting as "near the end". Example: 20 items with item 17
    // visible gives 17 >= 20 - 3, so this is true; with item 16 visible it is false.
    val lastVisibleIndex = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
    val totalItemsCount = state.layoutInfo.totalItemsCount
    return totalItemsCount > 0 && lastVisibleIndex >= totalItemsCount - 3
}

private fun readDerivedFlag(state: State<Boolean>): Boolean = state.value

private fun readString(state: MutableState<String>): String = state.value

private fun setString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun readBoolean(state: MutableState<Boolean>): Boolean = state.value

private fun setBoolean(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * For a null address this gives false, and otherwise the address's own default flag.
 */
private fun createFlagState(address: ShopAddress?): MutableState<Boolean> =
    mutableStateOf(address?.isDefault() ?: false)

@Composable
private fun OrdersContent(
    state: ShopOrdersState,
    onOpenOrder: (String) -> Unit,
    onLoadMore: () -> Unit,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
) {
    // The order of these branches matters. A load that starts while orders are already shown keeps
    // the list on screen, and the spinner appears only when there is nothing to show yet.
    when {
        state.isLoading && state.orders.isEmpty() -> {
            StatusContent(message = "加载中...", showProgress = true, onAction = onRetry)
        }
        state.orders.isEmpty() -> {
            // Here the list is empty and no load is running. A message from the state, for example
            // an error, takes the place of the default empty text.
            StatusContent(message = state.message ?: "暂无兑换记录", showProgress = false, onAction = onRefresh)
        }
        else -> {
            // From this point on, the list is known to be non-empty.
            OrderList(
                orders = state.orders,
                onOpenOrder = onOpenOrder,
                onLoadMore = onLoadMore,
            )
        }
    }
}

@Composable
private fun AddressContent(
    state: ShopAddressState,
    onAddAddress: () -> Unit,
    onEditAddress: (String) -> Unit,
    onSetDefault: (String) -> Unit,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
) {
    listContent(
        items = state.addresses.items,
        isLoading = state.isLoading,
        hasMore = state.addresses.hasMore,
        message = state.addresses.error,
        onLoadMore = onRefresh,
        onRefresh = onRefresh,
        onRetry = onRetry,
        itemContent = { address ->
            AddressCard(
                address = address,
                onEdit = { onEditAddress(address.address.id) },
                onSetDefault = { onSetDefault(address.address.id) },
            )
        },
    )
    AppButton(text = "新增地址", onClick = onAddAddress)
}

@Composable
private fun AddressCard(
    address: ShopAddress,
    onEdit: () -> Unit,
    onSetDefault: () -> Unit,
) {
    val colors = AppTheme.colors
    AppCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "${address.getContact()} ${address.getPhone()}",
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = buildAddressText(address),
                color = colors.textSecondary,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The address that is already default gets a disabled button, so it cannot be set
                // again.
                AppButton(
                    text = if (address.isDefault()) "默认地址" else "设为默认",
                    onClick = onSetDefault,
                    enabled = !address.isDefault(),
                    modifier = Modifier.weight(1f),
                    variant = ButtonVariant.Quiet,
                )
                AppButton(
                    text = "编辑",
                    onClick = onEdit,
                    modifier = Modifier.weight(1f),
                    variant = ButtonVariant.Outline,
                )
            }
        }
    }
}

@Composable
private fun AddressEditScreen(
    address: ShopAddress?,
    isLoading: Boolean,
    onBack: () -> Unit,
    onSave: (ShopAddress) -> Unit,
    onDelete: () -> Unit,
) {
    val isNewAddress = address == null
    // Each field is keyed on address, so passing a different address resets all of them. Typing
    // only changes local state until Save is pressed.
    val nameState = remember(address) { mutableStateOf(address?.getContact().orEmpty()) }
    val phoneState = remember(address) { mutableStateOf(address?.getPhone().orEmpty()) }
    val regionState = remember(address) { mutableStateOf(address?.getRegion().orEmpty()) }
    val detailState = remember(address) { mutableStateOf(address?.getDetail().orEmpty()) }
    val logisticsNoteState = remember(address) { mutableStateOf(address?.getLogisticsNote().orEmpty()) }
    // A new address (null) starts with the default flag off.
    val defaultState = remember(address) { createFlagState(address) }
    // This runs at click time, so it builds the payload from the field values current when Save is
    // tapped.
    val toPayload = {
        ShopAddress(
            contact = readString(nameState),
            phone = readString(phoneState),
            region = readString(regionState),
            detail = readString(detailState),
            logisticsNote = readString(logisticsNoteState),
            isDefault = readBoolean(defaultState),
        )
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopBar(title = if (isNewAddress) "新增地址" else "编辑地址", onBack = onBack)
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            AppTextField(value = readString(nameState), onValueChange = { setString(nameState, it) }, label = "联系人")
            AppTextField(value = readString(phoneState), onValueChange = { setString(phoneState, it) }, label = "手机号")
            AppTextField(value = readString(regionState), onValueChange = { setString(regionState, it) }, label = "省市区")
            AppTextField(value = readString(detailState), onValueChange = { setString(detailState, it) }, label = "详细地址", minLines = 3)
            AppTextField(value = readString(logisticsNoteState), onValueChange = { setString(logisticsNoteState, it) }, label = "物流备注")
            RowActionRow(selected = readBoolean(defaultState), onSelected = { setBoolean(defaultState, it) })
            // Save is disabled while a request is in progress, which blocks repeated submits.
            AppButton(text = "保存地址", onClick = { onSave(toPayload()) }, enabled = !isLoading)
            // Only an existing address can be deleted. A new one has nothing stored to remove.
            if (!isNewAddress) {
                AppButton(text = "删除地址", onClick = onDelete, enabled = !isLoading, variant = ButtonVariant.Danger)
            }
        }
    }
}

@Composable
private fun RowActionRow(
    selected: Boolean,
    onSelected: (Boolean) -> Unit,
) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(text = "设为默认地址", color = colors.textPrimary, fontSize = 13.sp)
        AppButton(
            text = if (selected) "已开启" else "关闭",
            onClick = { onSelected(!selected) },
            enabled = !selected,
        )
    }
}

@Composable
private fun Callout(text: String) {
    val colors = AppTheme.colors
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(colors.surface)
            .border(1.dp, colors.border, RoundedCornerShape(8.dp))
            .padding(10.dp),
    ) {
        Text(text = text, color = colors.textSecondary, fontSize = 12.sp, lineHeight = 17.sp)
    }
}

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
        // The same content is wrapped in lambdas so both layouts reuse it. The caller supplies the
        // modifier because weight() is only available inside a Row.
        val imageContent: @Composable () -> Unit = { ProductImageContent(horizontal, product, compact) }
        val infoContent: @Composable (Modifier) -> Unit = { infoModifier ->
            ProductInfoContent(compact, product, colors, infoModifier)
        }
        // In the horizontal layout the image sits left of the text. Otherwise it sits above the
        // text at full card width.
        if (horizontal) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                imageContent()
                // With weight(1f), the info column takes the width left over after the square
                // image.
                infoContent(Modifier.weight(1f))
            }
        } else {
            imageContent()
            infoContent(Modifier.fillMaxWidth())
        }
    }
}

@Composable
private fun ProductImageContent(selected: Boolean, product: ShopProduct, enabled: Boolean) {
    // When selected is true, the image fills the row height and stays square, with its left
    // corners rounded. Otherwise it fills the card width, with its top corners rounded.
    Box(
        modifier = if (selected) {
            Modifier
                .fillMaxHeight()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp))
        } else {
            Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
        },
    ) {
        ShopCover(
            url = product.getCoverUrl(),
            modifier = Modifier.fillMaxSize(),
            hiddenText = product.isSoldOut(),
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
            text = product.getTitle(),
            color = colors.textPrimary,
            fontSize = 13.sp,
            lineHeight = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = product.priceText,
            color = colors.textSecondary,
            fontSize = 12.sp,
        )
        Text(
            text = when {
                product.isSoldOut() -> "已兑完"
                product.isAvailable() -> "可兑换"
                else -> "待上架"
            },
            color = when {
                product.isSoldOut() -> colors.danger
                product.isAvailable() -> colors.accent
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
        // Sold-out products get a light dark tint drawn under the placeholder text.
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
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppTheme.colors.surface)
            .navigationBarsPadding()
            .padding(horizontal = AppTheme.spacing.padX, vertical = 16.dp),
    ) {
        AppButton(
            text = if (product.isSoldOut()) "已兑完" else "立即兑换",
            onClick = onExchange,
            enabled = !product.isSoldOut() && !isSubmitting,
        )
    }
}

@Composable
private fun ShopDetailBody(
    detail: ShopProductDetail,
    selectedSpec: ShopSpec?,
    selectedAddress: ShopAddress?,
    onSelectSpec: (ShopSpec) -> Unit,
    onChooseAddress: () -> Unit,
    onExchange: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Callout(text = if (detail.isSoldOut()) "该商品已售完。" else "若在 App Store 审核环境中运行，请准备对应测试兑换数据。")
        detail.specs.forEach { spec ->
            SpecCard(
                spec = spec,
                selected = selectedSpec?.id == spec.id,
                onSelect = { onSelectSpec(spec) },
            )
        }
        // The label only reflects whether an address has been picked, not which one.
        AppButton(text = selectedAddress?.let { "切换地址" } ?: "选择地址", onClick = onChooseAddress)
        AppButton(text = "立即兑换", onClick = onExchange, enabled = !detail.isSoldOut())
    }
}

@Composable
private fun OrderList(
    orders: List<ShopOrderSummary>,
    onOpenOrder: (String) -> Unit,
    onLoadMore: () -> Unit,
) {
    val colors = AppTheme.colors
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            orders.forEach { order ->
                AppCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    onClick = { onOpenOrder(order.getId()) },
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = order.getProductTitle(),
                                color = colors.textPrimary,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1,
                            )
                            Text(
                                text = order.getStatusText(),
                                color = colors.textSecondary,
                                fontSize = 12.sp,
                            )
                        }
                        Text(
                            text = "${order.getPriceLabel()} ${order.getCreatedAt()}",
                            color = colors.accent,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            // This check repeats the guard in OrdersContent, so the button stays hidden if this
            // list is ever given no orders.
            if (orders.isNotEmpty()) {
                AppButton(text = "加载更多", onClick = onLoadMore)
            }
        }
    }
}

@Composable
private fun StatusContent(
    message: String,
    showProgress: Boolean,
    onAction: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.Center,
    ) {
        // While loading, the progress indicator replaces the message entirely, and the button
        // reads "retry".
        if (showProgress) {
            LoadingState()
        } else {
            EmptyState(message = message)
        }
        // The button is drawn over the centred status and aligned to the bottom of the box.
        AppButton(
            text = if (showProgress) "重试" else "刷新",
            onClick = onAction,
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

@Composable
private fun TopBar(
    title: String,
    onBack: () -> Unit,
) {
    val colors = AppTheme.colors
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(text = "‹", color = colors.accent, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        AppButton(text = title, onClick = {}, modifier = Modifier.weight(1f))
        AppButton(text = "返回", onClick = onBack, variant = ButtonVariant.Outline)
    }
}
