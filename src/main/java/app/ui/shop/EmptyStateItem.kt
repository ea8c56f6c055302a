/*
 * Shows the shop list's empty placeholder. The title and hint come from the config's SHOP texts,
 * with built-in fallbacks.
 */
package app.ui.shop

import app.ui.components.EmptyState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.model.AppUiConfig
import app.model.TextSection
import app.theme.AppTheme
private class EmptyStateItem(
    private val config: AppUiConfig,
    private val state: ShopState
) {
  @Composable
  fun LazyItemScope.composeEmpty() {
    val title = config.getText(TextSection.SHOP, "empty_title", "暂时没有可兑换的商品")
    // A whitespace-only keyword counts as no search, so the configured hint is used. Any real
    // keyword gets a fixed search hint instead.
    val hint = if (state.keyword.isBlank()) {
      config.getText(TextSection.SHOP, "empty_hint", "先去赚点金豆，上新了再来看看")
    } else {
      "换个关键词试试"
    }
    EmptyState(title, Modifier.padding(horizontal = AppTheme.spacing.padX), message = hint)
  }
}
