/*
 * Draws the product details section: a heading, a medium spacer, then the given items passed to
 * ShopScreens.showOrderList.
 */
package app.ui.shop

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.AppDimens
import app.theme.AppTheme
import app.theme.AppColors
class ShopProductDetailsContent(
    private val colors: AppColors,
    private val items: List<*>
) {
    @Composable
    fun drawProductDetails(columnScope: ColumnScope) {
        Text("商品详情", color = colors.textPrimary, style = AppTheme.typography.h3)
        Spacer(modifier = Modifier.height(AppDimens.spaceMd))
        ShopScreens.showOrderList(items)
    }
}
