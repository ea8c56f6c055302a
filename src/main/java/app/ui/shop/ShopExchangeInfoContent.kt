/*
 * Renders the exchange information block: a heading, the available balance, whether the product is
 * virtual or physical, and the provinces it does not ship to.
 */
package app.ui.shop

import app.ui.components.KeyValueRow
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.model.ShopProduct
import app.theme.AppTheme
import app.theme.AppColors
import app.ui.components.formatAmount

class ShopExchangeInfoContent(
    private val colors: AppColors,
    private val state: ShopProductState,
    private val product: ShopProduct
) {
    @Composable
    fun drawExchangeInfo(columnScope: ColumnScope) {
        Text("兑换信息", color = colors.textSecondary, style = AppTheme.typography.h3)
        KeyValueRow("可用金豆", formatAmount(state.balance))
        KeyValueRow(
            "商品类型",
            if (product.isVirtual()) "虚拟好物" else "实物好物"
        )
        // The row is omitted for an empty list. Otherwise the names are joined with the Chinese
        // enumeration comma, so two provinces A and B show as "A、B".
        if (product.blockedProvinces.isNotEmpty()) {
            KeyValueRow(
                key = "不发货地区",
                value = product.blockedProvinces.joinToString("、")
            )
        }
    }
}
