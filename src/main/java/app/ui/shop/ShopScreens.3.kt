package app.ui.shop

import app.model.ShopAddress
import app.model.ShopProduct
import app.ui.components.AppIcons
import app.ui.components.AppIconButton
import app.ui.components.AppNavBar
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.pageWidth
import app.ui.components.idOrPlaceholder
import app.ui.components.LocalAppMessage
import app.ui.components.ConfirmDialog
import app.theme.AppTheme
import app.ui.components.RefreshBox
import util.lists.Collections2
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import app.theme.AppDimens
import androidx.compose.foundation.shape.RoundedCornerShape

/**
 * 商城相关屏幕：商品详情、兑换记录、收货地址。
 */

val sortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

/**
 * Each entry lines up by index with sortLabels, so both lists must be reordered or extended
 * together.
 */
val sortKeys = listOf("default", "price_asc", "price_desc", "redeemable")

// 取出 <img> 标签 src 属性里的图片地址
val imgTagPattern = Regex("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>", RegexOption.IGNORE_CASE)

/**
 * Only matches a '<' followed directly by a letter or '/', so plain text such as "a < b" is left
 * intact when tags are stripped.
 */
val htmlTagPattern = Regex("</?[a-zA-Z][^>]*>")

/**
 * A null status means no status filter, which is how "全部" shows every order.
 */
val orderFilters = listOf(
    OrderFilter("全部", null),
    OrderFilter("待处理", "PENDING"),
    OrderFilter("已发货", "SHIPPED"),
    OrderFilter("已完成", "DONE")
)

@Composable
fun ShopProductFooter(product: ShopProduct, isSubmitting: Boolean, onSubmit: () -> Unit) {
    // Unavailability outranks submitting, so an unavailable product shows "暂不可兑换" even while a
    // request is in flight.
    val disabled = !product.available || isSubmitting
    val text = when {
        !product.available -> "暂不可兑换"
        isSubmitting -> "提交中..."
        else -> "立即兑换"
    }
    Row(
        modifier = Modifier
            .background(AppTheme.colors.surface)
            .navigationBarsPadding()
            .padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceSm)
            .fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(modifier = Modifier.weight(1f)) {
            Text("¥", style = AppTheme.typography.h3, color = AppTheme.colors.gold)
            Spacer(modifier = Modifier.size(AppDimens.spaceXxs))
            val priceText = Collections2.formatGold(product.priceGold)
            // Prices whose formatted text is longer than five characters drop to the smaller h3
            // style so they fit beside the fixed-width button.
            val priceStyle = if (priceText.length > 5) AppTheme.typography.h3 else AppTheme.typography.h2
            Text(priceText, style = priceStyle, color = AppTheme.colors.gold)
        }
        Button(
            onClick = onSubmit,
            enabled = !disabled,
            colors = ButtonDefaults.buttonColors(
                containerColor = AppTheme.colors.gold,
                contentColor = AppTheme.colors.surface
            ),
            shape = RoundedCornerShape(AppDimens.radiusLg),
            contentPadding = PaddingValues(horizontal = AppDimens.spaceXxl, vertical = AppDimens.spaceMd),
            modifier = Modifier.then(if (disabled) Modifier.alpha(1f) else Modifier)
                .then(Modifier.width(AppDimens.spaceXxl))
        ) {
            if (isSubmitting) {
                // The spinner replaces the label while submitting, so the text is only read in the
                // other two cases.
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = AppTheme.colors.surface, strokeWidth = 2.dp)
            } else {
                Text(
                    text = text!!,
                    color = AppTheme.colors.surface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.body
                )
            }
        }
    }
}
@Composable
fun ShopDetailImage(url: String?, modifier: Modifier) {
    // Remembered per url, so a new image url starts again from zero.
    val cdnEtag = remember(url) { mutableStateOf(0) }
    val retryKey = cdnEtag.value
    val model = remember(url) {
        // The fallback callback can only raise the key to 1, and it is reset to 0 whenever the url
        // changes because the state is remembered per url.
        url?.let { UrlStamper.withCdnFallback(it) { v -> cdnEtag.value = if (cdnEtag.value != v) 1 else cdnEtag.value } }
    }
    val shape = RoundedCornerShape(AppDimens.radiusMd)
    if (model == null) {
        Placeholder(modifier.clip(shape).background(AppTheme.colors.surfaceVariant).border(1.dp, AppTheme.colors.divider, shape), Icons.Filled.Image, null)
        return
    }
    SubcomposeAsyncImage(SubcomposeAsyncImage(model, "商品大图") {
        if (retryKey >= 0) retryKey
    }, model, "商品大图", modifier.clip(shape).background(AppTheme.colors.surfaceVariant).border(1.dp, AppTheme.colors.divider, shape), true, ContentScale.Inside) {
        LoadingState(Modifier.fillMaxSize())
    }
}
@Composable
fun ShopDetailText(product: ShopProduct) {
    val imageUrls = remember(product.description) {
        val description01 = product.description
        val regex = imgTagPattern
        buildList {
            // Collects group 1 of every <img> match in document order; duplicates are kept and
            // produce repeated images.
            var match = regex.find(description01, 0)
            while (match != null) {
                add(match.groupValues[1])
                match = match!!.next()
            }
        }
    }
    // Strips tags but does not decode HTML entities, so text like "&amp;" is shown as written.
    val pure01 = remember(product.description) { htmlTagPattern.replace(product.description, "").trim() }
    val pure = pure01
    val description = product.description
    // Covers descriptions made only of non-image tags, e.g. "<br><p></p>": the stripped text is
    // blank and no image was found, so the raw markup is shown rather than nothing.
    if (description.isNotBlank() && pure.isBlank() && imageUrls.isEmpty()) {
        Text(
            text = product.description,
            style = AppTheme.typography.body,
            color = AppTheme.colors.onBrand,
            modifier = Modifier.padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceSm)
        )
    }
    if (pure.isNotBlank()) {
        SelectionContainer {
            Text(
                text = pure,
                style = AppTheme.typography.body,
                color = AppTheme.colors.onBrand,
                modifier = Modifier.fillMaxWidth().padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceSm)
            )
        }
    }
    val index = imageUrls.indices
    // One image is laid out per extracted url, spaced evenly, in the same order the tags appear in
    // the description.
    IndexedColumn(Column(Column(Arrangement.spacedBy(AppDimens.spaceSm)), index)) {
        val i_ = it
        Box(Modifier.fillMaxWidth().padding(horizontal = AppTheme.spacing.padX)) {
            // Each detail image keeps full width, and its loading placeholder holds at least 100
            // dp of height so the page does not collapse while images load.
            SubcomposeAsyncImage(imageUrls[i_], "商品详情图", Modifier.fillMaxWidth(), {
                if (it >= 0) 0
            }) { LoadingState(Modifier.fillMaxWidth().heightIn(min = 100.dp)) }
        }
    }
    // The empty state appears only when there is no text at all and no images; otherwise a
    // trailing spacer pads the bottom.
    if (product.description.isBlank() && imageUrls.isEmpty()) {
        EmptyState(Modifier.padding(vertical = AppDimens.spaceXl))
    } else {
        Spacer(Modifier.height(AppDimens.spaceXl))
    }
}
@Composable
fun ShopAddressesScreen(
    state: ShopAddressesState,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onSave: (ShopAddress?, String, String, String?, String?, String?, String, Boolean) -> Unit,
    onDelete: (ShopAddress) -> Unit,
    onConsumeMessage: () -> Unit
) {
    val colors = AppTheme.colors
    val messenger = LocalAppMessage.current
    var editingAddress by remember { mutableStateOf<ShopAddress?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    var pendingDelete by remember { mutableStateOf<ShopAddress?>(null) }

    // Keyed on the message value, so the same text is only shown again after it has been consumed
    // and set anew.
    LaunchedEffect(state.message) {
        state.message?.let {
            messenger.show(it)
            onConsumeMessage()
        }
    }
    // 保存或删除成功后关闭编辑页
    LaunchedEffect(state.savedCount, state.deletedCount) {
        if (state.savedCount > 0 || state.deletedCount > 0) {
            showEditor = false
        }
    }

    // Copied to a local val so the smart cast holds and the dialog callbacks act on this exact
    // address even if pendingDelete changes. Dismissal is ignored while a request is submitting,
    // so the dialog stays up until the delete finishes.
    val deleting = pendingDelete
    if (deleting != null) {
        ConfirmDialog(
            title = "删除地址",
            message = "删除「" + deleting.receiver + "」这条收货地址？删除后不可恢复。",
            onConfirm = {
                onDelete(deleting)
                pendingDelete = null
            },
            onDismiss = {
                if (!state.isSubmitting) pendingDelete = null
            },
            confirmText = "删除",
            danger = true,
            loading = state.isSubmitting
        )
    }

    // The editor replaces the list entirely; the early return keeps the list from composing
    // underneath it.
    if (showEditor) {
        AddressEditScreen(
            editing = editingAddress,
            isSubmitting = state.isSubmitting,
            onBack = {
                if (!state.isSubmitting) showEditor = false
            },
            onSave = { receiver, phone, province, city, district, detail, isDefault ->
                onSave(editingAddress, receiver, phone, province, city, district, detail, isDefault)
            },
            onRequestDelete = if (editingAddress != null) {
                { pendingDelete = editingAddress }
            } else null
        )
        return
    }

    // The list screen fills the page on the theme background, with the navigation bar fixed above
    // the refreshable content.
    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        AppNavBar(
            title = "收货地址",
            onBack = onBack,
            actions = {
                AppIconButton(AppIcons.Plus, "新增收货地址", {
                    editingAddress = null
                    showEditor = true
                })
            }
        )
        RefreshBox(state.isRefreshing, onRefresh) {
            // The full-screen loading and error states appear only when there are no items yet;
            // with items present, a refresh or failure keeps the current list visible.
            if (state.isLoading && state.items.isEmpty()) {
                LoadingState(
                    Modifier.pageWidth().padding(horizontal = AppTheme.spacing.padX, vertical = AppDimens.spaceSm)
                )
            } else if (state.error != null && state.items.isEmpty()) {
                ErrorState(state.error, onRetry, Modifier.fillMaxSize())
            } else {
                LazyColumn(
                    modifier = Modifier.pageWidth().fillMaxSize(),
                    contentPadding = PaddingValues(
                        start = AppTheme.spacing.padX,
                        top = AppDimens.spaceSm,
                        end = AppTheme.spacing.padX,
                        bottom = AppDimens.pageBottom
                    ),
                    verticalArrangement = Arrangement.spacedBy(AppDimens.spaceMd)
                ) {
                    // An empty but loaded list still renders a single add-address row instead of a
                    // blank page.
                    if (state.items.isEmpty()) {
                        item {
                            EmptyAddressItem(onAdd = {
                                editingAddress = null
                                showEditor = true
                            })
                        }
                    } else {
                        // Keys come from the address id together with its index, so rows keep
                        // their state across refreshes.
                        itemsIndexed(
                            state.items,
                            key = { index, address -> idOrPlaceholder(address.id, index) }
                        ) { _, address ->
                            AddressCard(address, onClick = {
                                editingAddress = address
                                showEditor = true
                            })
                        }
                    }
                }
            }
        }
    }
}
@Composable
fun AddressesContent(
    state: ShopAddressesState,
    onRefresh: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (ShopAddress) -> Unit,
    modifier: Modifier
) {
    // The list and the add row share one padded box, so the add row sits below the list inside the
    // same margins.
    Column(modifier = modifier) {
        Box(modifier = Modifier.fillMaxWidth().padding(vertical = AppDimens.spaceXl, horizontal = 24.dp)) {
            Box(modifier = Modifier.fillMaxWidth()) {
                Icon(
                    imageVector = AppIcons.Person,
                    contentDescription = "添加收货地址",
                    tint = AppTheme.colors.surface,
                    modifier = Modifier.padding(AppDimens.spaceXl)
                        .then(Modifier.size(22.dp))
                )
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    if (state.items.isEmpty()) {
                        item { EmptyAddressItem(onAdd) }
                    } else {
                        items(state.items.size) { index -> state.items[index] }
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("+", style = AppTheme.typography.h3, color = AppTheme.colors.surface)
                Spacer(Modifier.width(AppDimens.spaceXxs))
                Text("添加收货地址", style = AppTheme.typography.body, color = AppTheme.colors.surface)
            }
        }
    }
}
@Composable
private fun EmptyAddressItem(onAdd: () -> Unit) {
    // The whole bordered row is clickable, and the inner padding comes after the click modifier so
    // the full bordered area responds to taps.
    VerticalDragHandle(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = AppTheme.spacing.padX)
            .clip(RoundedCornerShape(AppDimens.radiusLg))
            .border(1.dp, AppTheme.colors.divider, shape = RoundedCornerShape(AppDimens.radiusLg))
            .clickable(onClick = onAdd)
            .padding(AppDimens.spaceSm),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(AppIcons.Person, null, tint = AppTheme.colors.textTertiary, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(AppDimens.spaceXs))
        Text("添加发货地址", style = AppTheme.typography.body, color = AppTheme.colors.textTertiary)
    }
}
@Composable
fun AddressEditScreen(
    editing: ShopAddress?,
    isSubmitting: Boolean,
    onBack: () -> Unit,
    onSave: (receiver: String, phone: String, province: String?, city: String?, district: String?, detail: String, isDefault: Boolean) -> Unit,
    onRequestDelete: (() -> Unit)?
) {
    // Each field is keyed on editing, so passing a different address resets every input to that
    // address's values.
    var receiver by remember(editing) { mutableStateOf(editing?.receiver ?: "") }
    var phone by remember(editing) { mutableStateOf(editing?.phone ?: "") }
    var provinceCity by remember(editing) {
        val province = editing?.province
        val city = editing?.city
        val district = editing?.district
        // Joins the stored parts with spaces for the single 省市区 input, e.g. "广东省", "深圳市", "南山区"
        // becomes "广东省 深圳市 南山区"; without a district only the first two parts are joined.
        val joined = when {
            province.isNullOrBlank() && city.isNullOrBlank() -> ""
            district.isNullOrBlank() -> "$province $city".trim()
            else -> "$province $city $district".trim()
        }
        mutableStateOf(joined)
    }
    var detail by remember(editing) { mutableStateOf(editing?.detail ?: "") }
    var isDefault by remember(editing) { mutableStateOf(editing?.isDefault ?: false) }
    // Only an address with an id counts as being edited; an editing object without one is treated
    // as new.
    val isEditMode = editing?.id != null
    // Receiver, phone and detail are required after trimming; 省市区 is optional and may be blank.
    val canSave = !isSubmitting && NativeInput.trim(receiver).isNotBlank() && NativeInput.trim(phone).isNotBlank() && NativeInput.trim(detail).isNotBlank()
    // Splits on any run of whitespace, so "广东省  深圳市" gives province "广东省", city "深圳市" and district
    // null; any segment after the third is dropped, and a blank field sends all three as null.
    val handleSave = {
        val parts = provinceCity
        val segments = parts.trim().split("\\s+".toRegex()).filter { it.isNotBlank() }
        onSave(
            NativeInput.trim(receiver),
            NativeInput.trim(phone),
            segments.getOrNull(0),
            segments.getOrNull(1),
            segments.getOrNull(2),
            NativeInput.trim(detail),
            isDefault
        )
    }
    Column(
        modifier = Modifier.fillMaxSize().background(AppTheme.colors.background),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppNavBar(
            title = if (isEditMode) "编辑收货地址" else "新增收货地址",
            onBack = onBack,
            actions = {
                if (isEditMode && onRequestDelete != null) {
                    AppIconButton(
                        AppIcons.Trash,
                        "删除",
                        { onRequestDelete() },
                        Modifier.testTag("address-edit-delete"),
                        tint = AppTheme.colors.danger
                    )
                }
            }
        )
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(AppTheme.spacing.padX),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(AppDimens.spaceMd)
        ) {
            AppInput(
                value = receiver,
                onValueChange = { receiver = it },
                label = "收件人",
                placeholder = "请输入收件人姓名",
                leadingIcon = AppIcons.Person,
                modifier = Modifier.fillMaxWidth().testTag("address-edit-receiver")
            )
            AppInput(
                value = phone,
                onValueChange = { phone = it },
                label = "手机号",
                placeholder = "11 位手机号",
                leadingIcon = AppIcons.Phone,
                modifier = Modifier.fillMaxWidth().testTag("address-edit-phone")
            )
            AppInput(
                value = provinceCity,
                onValueChange = { provinceCity = it },
                label = "省市区",
                placeholder = "例如：广东省 深圳市 南山区",
                leadingIcon = AppIcons.Bag,
                modifier = Modifier.fillMaxWidth().testTag("address-edit-province-city")
            )
            AppInput(
                value = detail,
                onValueChange = { detail = it },
                label = "详细地址",
                placeholder = "门牌号、小区、房号等",
                leadingIcon = AppIcons.Edit,
                modifier = Modifier.fillMaxWidth().testTag("address-edit-detail")
            )
            // Tapping anywhere on the card toggles the default flag; the flag is sent only when
            // the form is saved.
            Card(
                onClick = { isDefault = !isDefault },
                modifier = Modifier.fillMaxWidth().testTag("address-edit-default"),
                colors = CardDefaults.cardColors(containerColor = AppTheme.colors.surface)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(AppDimens.spaceMd),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("设为默认地址", style = AppTheme.typography.h3, color = AppTheme.colors.textPrimary)
                        Spacer(Modifier.height(AppDimens.spaceXxs))
                        Text(
                            "下次下单优先填入",
                            style = AppTheme.typography.body,
                            color = AppTheme.colors.textTertiary
                        )
                    }
                    // An empty string keeps the row height stable when the address is not the
                    // default.
                    Text(
                        if (isDefault) "✓" else "",
                        color = AppTheme.colors.danger,
                        style = AppTheme.typography.h3
                    )
                }
            }
            Spacer(Modifier.height(AppDimens.spaceXs))
            // canSave is checked again inside the click handler, so a tap arriving just as
            // submission starts does not save twice.
            AppButton(
                onClick = { if (canSave) handleSave() else Unit },
                enabled = canSave,
                modifier = Modifier.fillMaxWidth(),
                loading = isSubmitting
            ) {
                Text("完成", style = AppTheme.typography.body)
            }
        }
    }
}
@Composable
fun ShopErrorPlaceholder(error: String, modifier: Modifier, onRetry: () -> Unit) {
    // The message and the retry button are centred together within whatever size the caller's
    // modifier gives.
    Box(modifier, Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(error, color = AppTheme.colors.danger, textAlign = TextAlign.Center)
            TextButton(onRetry) { if (onRetry != null) { onRetry() } }
        }
    }
}
