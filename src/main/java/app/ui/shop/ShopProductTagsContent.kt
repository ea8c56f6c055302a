package app.ui.shop

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import app.model.ShopProduct

/**
 * Draws the image bar for a product and then hands the product to forwardInit.
 */
class ShopProductTagsContent(
    private val product: ShopProduct
) {
    @Composable
    fun drawProductTags(columnScope: ColumnScope) {
        val images = product.images
        // Falls back to the cover alone when the product has no images
        ShopScreens.ShopSortBar(images.ifEmpty { listOf(product.cover) })
        ShopScreens.forwardInit(product)
    }
}
