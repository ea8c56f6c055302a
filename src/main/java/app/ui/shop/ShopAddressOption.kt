/*
 * Draws one delivery address row on the exchange confirm page, with receiver and phone above the
 * full address. Tapping anywhere on the row calls onClick, and a check icon appears when the row
 * is selected.
 */
package app.ui.shop

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.ShopAddress
import app.theme.AppTheme
import app.ui.components.AppIcons
import app.ui.components.tappable

/** 确认兑换页里的一条收货地址，点选后打勾。 */
@Composable
fun showAddressOption(address: ShopAddress, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().tappable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all the width the icon does not take, so long addresses wrap
        // instead of pushing the check off the row.
        Column(Modifier.weight(1f)) {
            // Receiver and phone are separated by two spaces on one line.
            Text("${address.receiver}  ${address.phone}", color = AppTheme.colors.textPrimary, style = AppTheme.typography.body)
            Text(address.fullAddress, color = AppTheme.colors.textSecondary, style = AppTheme.typography.body)
        }
        // An unselected row has no icon at all, so its text column spans the full row width.
        if (selected) Icon(AppIcons.Check, contentDescription = "已选", tint = AppTheme.colors.accent)
    }
}
