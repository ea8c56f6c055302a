/*
 * Compose screens for the shop: a product image with an empty placeholder, an address list, an
 * address add/edit form and an error placeholder. ShopAddressesScreen keeps three pieces of local
 * UI state (the address being edited, whether the editor is open, and the address awaiting delete
 * confirmation). While the editor is open, it replaces the whole list screen. Saves and deletes
 * leave through callbacks, and the screen closes the editor when the caller's state reports a
 * change in savedTick or deletedTick. AddressEditScreen keeps its own field state and turns the
 * single province/city/district text into up to three values when saving.
 */
package app.ui.shop

import app.model.ShopAddress
import app.model.ShopProduct
import app.ui.components.AppIcons
import app.ui.components.AppIconButton
import app.ui.components.AppNavBar
import app.ui.components.AppButton
import app.ui.components.AppTextField
import app.ui.components.EmptyState
import app.ui.components.ErrorState
import app.ui.components.LoadingState
import app.ui.components.pageWidth
import app.ui.components.idOrPlaceholder
import app.ui.components.LocalAppMessage
import app.ui.components.ConfirmDialog
import app.theme.AppTheme
import app.ui.components.RefreshBox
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

private val sortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

// 取出 <img> 标签 src 属性里的图片地址
private val imgTagPattern = Regex("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>", RegexOption.IGNORE_CASE)

/**
 * Matches any opening or closing tag whose name starts with a letter, such as "<p>" or "</div>",
 * but not "<!--" or "<!DOCTYPE".
 */
private val htmlTagPattern = Regex("</?[a-zA-Z][^>]*>")

/**
 * Each entry pairs a tab label with a status code, and the first entry carries null instead of a
 * status.
 */
val orderFilters = listOf(
    OrderFilter("全部", null),
    OrderFilter("待处理", "PENDING"),
    OrderFilter("已发货", "SHIPPED"),
    OrderFilter("已完成", "DONE")
)

/**
 * Both paths use the same clip, background and border, so the placeholder and the loaded image
 * share one frame. A null url draws only a generic image icon and returns early without starting a
 * load. Otherwise the image loads asynchronously, LoadingState fills the frame until it arrives,
 * and ContentScale.Inside shrinks large images to fit but never enlarges small ones.
 */
@Composable
fun ShopDetailImage(url: String?, modifier: Modifier) {
    val model = url
    val shape = RoundedCornerShape(AppDimens.radiusMd)
    if (model == null) {
        Box(modifier.clip(shape).background(AppTheme.colors.surfaceVariant).border(1.dp, AppTheme.colors.divider, shape), Alignment.Center) { Icon(AppIcons.Image, null) }
        return
    }
    SubcomposeAsyncImage(model, "商品大图", modifier.clip(shape).background(AppTheme.colors.surfaceVariant).border(1.dp, AppTheme.colors.divider, shape), loading = {
        LoadingState(Modifier.fillMaxSize())
    }, contentScale = ContentScale.Inside)
}
/**
 * onSave receives the address being edited (null when adding), then receiver, phone, province,
 * city, district, detail and the default flag. Province, city and district may each be null.
 */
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
    // A null editingAddress opens the editor in add mode, and a non-null pendingDelete shows the
    // confirmation dialog.
    var editingAddress by remember { mutableStateOf<ShopAddress?>(null) }
    var showEditor by remember { mutableStateOf(false) }
    var pendingDelete by remember { mutableStateOf<ShopAddress?>(null) }

    // Keyed on the message value, so each new message is shown once and then reported back through
    // onConsumeMessage. If the same value stays in state, the effect does not run again.
    LaunchedEffect(state.message) {
        state.message?.let {
            messenger.show(it)
            onConsumeMessage()
        }
    }
    // 保存或删除成功后关闭编辑页
    LaunchedEffect(state.savedTick, state.deletedTick) {
        // The zero check stops the first composition from acting on fresh state. Any later change
        // of either tick to a positive value closes the editor.
        if (state.savedTick > 0 || state.deletedTick > 0) {
            showEditor = false
        }
    }

    // Copying to a local val allows the smart cast, and the confirm lambda deletes the address
    // captured here rather than re-reading mutable state.
    val deleting = pendingDelete
    if (deleting != null) {
        // Dismissal is ignored while a request is submitting. Confirming calls onDelete and clears
        // pendingDelete at once, so the dialog goes away without waiting for the result.
        ConfirmDialog(
            title = "删除地址",
            message = "删除「" + deleting.receiver + "」这条收货地址？删除后不可恢复。",
            onConfirm = {
                onDelete(deleting)
                pendingDelete = null
            },
            onDismiss = {
                if (!state.submitting) pendingDelete = null
            },
            confirmText = "删除",
            danger = true,
            loading = state.submitting
        )
    }

    // The editor takes over the screen, and the return skips the list entirely. Back is ignored
    // while submitting. The save lambda reads editingAddress when it is invoked, so it passes
    // whichever address opened the editor. A delete request is offered only when editing an
    // existing address.
    if (showEditor) {
        AddressEditScreen(
            editing = editingAddress,
            isSubmitting = state.submitting,
            onBack = {
                if (!state.submitting) showEditor = false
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

    Column(modifier = Modifier.fillMaxSize().background(colors.background)) {
        AppNavBar(
            title = "收货地址",
            onBackClick = onBack,
            actions = {
                AppIconButton(AppIcons.Plus, "新增收货地址", {
                    // Clearing editingAddress before opening the editor puts the form in add mode,
                    // so it does not show the last edited address.
                    editingAddress = null
                    showEditor = true
                })
            }
        )
        RefreshBox(state.refreshing, onRefresh) {
            // The full-page loading and error states appear only while the list is empty. With
            // items already present, those items stay visible during a refresh or after a failed
            // one.
            if (state.loading && state.items.isEmpty()) {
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
                    // An empty list shows a single tappable row that opens the editor in add mode.
                    if (state.items.isEmpty()) {
                        item {
                            EmptyAddressItem(onAdd = {
                                editingAddress = null
                                showEditor = true
                            })
                        }
                    } else {
                        // Each row's key is built by idOrPlaceholder from the address id and its
                        // position.
                        itemsIndexed(
                            state.items,
                            key = { index, address -> idOrPlaceholder(address.id, index) }
                        ) { _, address ->
                            ShopAddressCard(address, onClick = {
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
/**
 * Stacks a decorative icon, a list of address cards and a "+" label inside nested Boxes. The label
 * Row is a later child of the outer Box, so it is drawn over the inner Box's content. Tapping an
 * empty-state row calls onAdd, and tapping a card calls onEdit with that card's address.
 */
@Composable
fun AddressesContent(
    state: ShopAddressesState,
    onRefresh: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (ShopAddress) -> Unit,
    modifier: Modifier
) {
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
                        // Rows are emitted by position with no keys, so each row's identity
                        // follows its index.
                        items(state.items.size) { index ->
                            val address = state.items[index]
                            ShopAddressCard(address, onClick = { onEdit(address) })
                        }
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
    // The horizontal padding comes before clip, border and clickable, so the bordered, tappable
    // area is inset. The inner spaceSm padding comes after clickable, so the whole bordered area
    // responds to taps.
    Row(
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
    // Every field is remembered with editing as its key. Opening the form for a different address,
    // or for a new one (null), reseeds all fields, and a null editing value gives empty text and
    // an unset default flag.
    var receiver by remember(editing) { mutableStateOf(editing?.receiver ?: "") }
    var phone by remember(editing) { mutableStateOf(editing?.phone ?: "") }
    var provinceCity by remember(editing) {
        val province = editing?.province
        val city = editing?.city
        val district = editing?.district
        // Province, city and district are joined with spaces into one editable field. For example,
        // province "广东省", city "深圳市" and a blank district give "广东省 深圳市". A blank province and a
        // blank city give an empty field.
        val joined = when {
            province.isNullOrBlank() && city.isNullOrBlank() -> ""
            district.isNullOrBlank() -> "$province $city".trim()
            else -> "$province $city $district".trim()
        }
        mutableStateOf(joined)
    }
    var detail by remember(editing) { mutableStateOf(editing?.detail ?: "") }
    var isDefault by remember(editing) { mutableStateOf(editing?.isDefault ?: false) }
    // Edit mode requires a non-null id, so an address without an id gets the "add" title and no
    // delete action.
    val isEditMode = editing?.id != null
    // Receiver, phone and detail must be non-blank after trimming, and saving is blocked while a
    // submit is in flight. The province field is optional, and the phone number is not checked for
    // length or format.
    val canSave = !isSubmitting && receiver.trim().isNotBlank() && phone.trim().isNotBlank() && detail.trim().isNotBlank()
    // The region text is split on runs of whitespace, and blanks are dropped. "广东省  深圳市" yields
    // province "广东省", city "深圳市" and a null district. An empty field yields three nulls, and any
    // segments after the third are discarded.
    val handleSave = {
        val parts = provinceCity
        val segments = parts.trim().split("\\s+".toRegex()).filter { it.isNotBlank() }
        onSave(
            receiver.trim(),
            phone.trim(),
            segments.getOrNull(0),
            segments.getOrNull(1),
            segments.getOrNull(2),
            detail.trim(),
            isDefault
        )
    }
    Column(
        modifier = Modifier.fillMaxSize().background(AppTheme.colors.background),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The delete action needs both edit mode and a callback from the caller.
        AppNavBar(
            title = if (isEditMode) "编辑收货地址" else "新增收货地址",
            onBackClick = onBack,
            actions = {
                if (isEditMode && onRequestDelete != null) {
                    AppIconButton(
                        AppIcons.Trash,
                        "删除",
                        { onRequestDelete() },
                        Modifier.testTag("address-edit-delete")
                    )
                }
            }
        )
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(AppTheme.spacing.padX),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(AppDimens.spaceMd)
        ) {
            AppTextField(
                value = receiver,
                onValueChange = { receiver = it },
                label = "收件人",
                placeholder = "请输入收件人姓名",
                modifier = Modifier.fillMaxWidth().testTag("address-edit-receiver")
            )
            AppTextField(
                value = phone,
                onValueChange = { phone = it },
                label = "手机号",
                placeholder = "11 位手机号",
                modifier = Modifier.fillMaxWidth().testTag("address-edit-phone")
            )
            AppTextField(
                value = provinceCity,
                onValueChange = { provinceCity = it },
                label = "省市区",
                placeholder = "例如：广东省 深圳市 南山区",
                modifier = Modifier.fillMaxWidth().testTag("address-edit-province-city")
            )
            AppTextField(
                value = detail,
                onValueChange = { detail = it },
                label = "详细地址",
                placeholder = "门牌号、小区、房号等",
                modifier = Modifier.fillMaxWidth().testTag("address-edit-detail")
            )
            // Tapping anywhere on the card flips the default flag, and the check mark is shown
            // only while the flag is set.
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
                    Text(
                        if (isDefault) "✓" else "",
                        color = AppTheme.colors.danger,
                        style = AppTheme.typography.h3
                    )
                }
            }
            Spacer(Modifier.height(AppDimens.spaceXs))
            // The click handler re-checks canSave as well as relying on enabled, so a stale click
            // cannot save an incomplete form.
            AppButton(
                text = "完成",
                onClick = { if (canSave) handleSave() else Unit },
                enabled = canSave,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("完成", style = AppTheme.typography.body)
            }
        }
    }
}
/**
 * Centres the error text in the danger colour above a retry button that calls onRetry.
 */
@Composable
fun ShopErrorPlaceholder(error: String, modifier: Modifier, onRetry: () -> Unit) {
    Box(modifier, Alignment.Center) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(error, color = AppTheme.colors.danger, textAlign = TextAlign.Center)
            TextButton(onRetry) { Text("重试") }
        }
    }
}
