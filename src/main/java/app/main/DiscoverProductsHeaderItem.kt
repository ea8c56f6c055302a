/*
 * Shows the products section header on the discover page, reading its label and action text from
 * the UI config under the DISCOVER section and forwarding action clicks to onMoreClick.
 */
package app.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.model.AppUiConfig
import app.model.TextSection
import app.ui.components.SectionHeader

internal class DiscoverProductsHeaderItem(
    private val config: AppUiConfig,
    private val onMoreClick: () -> Unit,
) {
    @Composable
    fun LazyItemScope.renderProductsHeader() {
        // The third argument of each getText call is a literal default paired with its key.
        SectionHeader(
            label = config.getText(TextSection.DISCOVER, "products_title", "\u597d\u7269\u63a8\u8350"),
            actionLabel = config.getText(TextSection.DISCOVER, "products_action", "\u5168\u90e8\u597d\u7269"),
            onActionClick = onMoreClick,
        )
    }
}
