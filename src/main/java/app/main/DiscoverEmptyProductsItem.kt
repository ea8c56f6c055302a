/*
 * Renders a fixed empty-state block inside a lazy list item and wires its action button to the
 * browse callback passed in at construction.
 */
package app.main

import app.ui.components.EmptyState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
internal class DiscoverEmptyProductsItem(private val onBrowseClick: () -> Unit) {
    @Composable
    fun LazyItemScope.renderEmptyProducts() {
        // Title, action label and message are fixed literals; only the action handler comes from
        // outside.
        EmptyState(
            title = "\u6682\u65e0\u63a8\u8350\u597d\u7269",
            actionLabel = "\u901b\u901b\u5546\u57ce",
            onAction = onBrowseClick,
            message = "\u53bb\u5546\u57ce\u770b\u770b\u66f4\u591a\u5546\u54c1",
        )
    }
}
