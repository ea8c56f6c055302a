/*
 * Provides the add-or-edit form for a shop delivery address, plus shop-wide constants: the sort
 * labels with their matching request keys, and two HTML regexes. The screen seeds seven saveable
 * fields from the given address, derives phone validity and whether saving is allowed on each
 * recomposition, and passes the raw values to onSubmit. The saving flag is the single gate: while
 * it is true, back, delete and submit do nothing and several fields are disabled. For imgSrcRegex,
 * <IMG SRC=pic.jpg> matches case-insensitively with group 1 equal to pic.jpg, and quoted values
 * lose their quotes the same way.
 */
package app.ui.shop

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.ui.components.AppCheckbox
import app.ui.components.AppIcons
import app.ui.components.AppNavBar
import app.ui.components.AppTextArea
import app.ui.components.AppTextField
import app.ui.components.AppIconButton
import app.ui.components.AppButton
import app.ui.components.ScrollColumn
import app.model.ShopAddress
import app.theme.AppTheme
import app.theme.AppDimens
/**
 * Entries line up by index with shopSortKeys, so both lists must keep the same order and length.
 */
val shopSortLabels = listOf("综合", "金豆 ↑", "金豆 ↓", "可兑换优先")

/**
 * Key at index i is the one sent for the label at index i in shopSortLabels.
 */
val shopSortKeys = listOf("default", "price_asc", "price_desc", "redeemable")

// Captures the src attribute of an <img> tag.
val imgSrcRegex = Regex("<img\\b[^>]*?\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)[\"']?[^>]*>", RegexOption.IGNORE_CASE)

/**
 * Matches an opening or closing tag whose name starts with a letter, so a bare "<" followed by a
 * digit or space is left untouched.
 */
val htmlTagRegex = Regex("</?[a-zA-Z][^>]*>")

/**
 * address decides the mode: null gives the add title, while non-null gives the edit title and
 * seeded fields. Delete is offered only when onDelete is non-null, independently of address.
 */
@Composable
fun ShopAddressScreen(
    address: ShopAddress?,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSubmit: (String, String, String, String, String, String, Boolean) -> Unit,
    onDelete: (() -> Unit)? = null
) {
    // rememberSaveable keeps edits across recreation; the initial value is read once, so a later
    // change to address does not reset fields already on screen.
    var receiver by rememberSaveable { initialReceiver(address) }
    var phone by rememberSaveable { initialPhone(address) }
    var province by rememberSaveable { initialProvince(address) }
    var city by rememberSaveable { initialCity(address) }
    var district by rememberSaveable { initialDistrict(address) }
    var detail by rememberSaveable { initialDetail(address) }
    // isDefault also starts from the address and is changed only by the checkbox.
    var isDefault by rememberSaveable { initialIsDefault(address) }

    // Trimmed length and leading digit are checked together; input is already filtered to digits,
    // so trim only matters for the initial value loaded from the address.
    val phoneValid = phone.trim().length == 11 && phone.trim().startsWith("1")

    // Save stays disabled until every field is non-blank and the phone passes the 11-digit check;
    // the checkbox never blocks saving.
    val canSave = receiver.isNotBlank() &&
            phoneValid &&
            province.isNotBlank() &&
            city.isNotBlank() &&
            district.isNotBlank() &&
            detail.isNotBlank()

    // System back is ignored while saving so the screen cannot close mid-submit; the nav bar back
    // and delete actions follow the same rule.
    BackHandler {
        // The handler is always enabled, so a back press during saving is consumed and simply
        // dropped instead of falling through to the system.
        if (!saving) onDismiss()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        AppNavBar(
            title = if (address == null) "新增地址" else "编辑地址",
            onBack = { if (!saving) onDismiss() },
            actions = {
                if (onDelete != null) {
                    // The delete action only appears when a delete callback is given, which lets
                    // the same screen serve both add and edit.
                    AppIconButton(AppIcons.Trash, "删除地址", { if (!saving) onDelete() })
                }
            }
        )
        ScrollColumn(
            modifier = Modifier.padding(horizontal = AppTheme.spacing.padX)
        ) {
            // Receiver is free text and is only checked with isNotBlank, so leading or trailing
            // spaces are kept and passed on.
            AppTextField(
                value = receiver,
                onValueChange = { receiver = it },
                placeholder = "",
                label = "收货人"
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Worked example: typing "123-4567 8901" is stored as "12345678901", which is valid;
            // "22345678901" has eleven digits but fails the leading 1 check. The error text
            // appears only for a non-blank invalid value, so an empty field shows no error yet
            // still keeps save disabled.
            AppTextField(
                value = phone,
                // Keep digits only, at most 11 of them.
                onValueChange = { phone = it.filter { ch -> ch.isDigit() }.take(11) },
                placeholder = "",
                label = "手机号",
                keyboardType = KeyboardType.Phone,
                error = if (phone.isNotBlank() && !phoneValid) "请填写 11 位手机号" else null
            )
            Spacer(modifier = Modifier.height(16.dp))
            // Province, city, district and the detail area take enabled = !saving, so they cannot
            // be edited while a save is in progress.
            AppTextField(
                value = province,
                onValueChange = { province = it },
                placeholder = "",
                label = "省份",
                enabled = !saving
            )
            Spacer(modifier = Modifier.height(16.dp))
            AppTextField(
                value = city,
                onValueChange = { city = it },
                placeholder = "",
                label = "城市",
                enabled = !saving
            )
            Spacer(modifier = Modifier.height(16.dp))
            AppTextField(
                value = district,
                onValueChange = { district = it },
                placeholder = "",
                label = "区县",
                enabled = !saving
            )
            Spacer(modifier = Modifier.height(16.dp))
            // The detail field gets a separate text label above it with a 10 dp gap, while the
            // single-line fields take their label through the label parameter.
            Text(
                text = "详细地址",
                color = AppTheme.colors.textSecondary,
                style = AppTheme.typography.body.copy(fontSize = 13.sp)
            )
            Spacer(modifier = Modifier.height(10.dp))
            AppTextArea(
                value = detail,
                onValueChange = { detail = it },
                placeholder = "",
                enabled = !saving
            )
            Spacer(modifier = Modifier.height(AppDimens.spaceXl))
            AppCheckbox(
                checked = isDefault,
                onCheckedChange = { isDefault = it },
                label = "设为默认地址"
            )
            // The button shows a saving label and stays disabled while saving is true, so repeated
            // taps cannot submit one save twice.
            Spacer(modifier = Modifier.height(16.dp))

            // Values go to onSubmit untrimmed, in the order receiver, phone, province, city,
            // district, detail, isDefault.
            AppButton(
                text = if (saving) "保存中…" else "保存地址",
                onClick = {
                    onSubmit(
                        receiver,
                        phone,
                        province,
                        city,
                        district,
                        detail,
                        isDefault
                    )
                },
                enabled = canSave && !saving
            )
            // Adds pageBottom space after the save button at the end of the scroll content.
            Spacer(modifier = Modifier.height(AppDimens.pageBottom))
        }
    }
}
