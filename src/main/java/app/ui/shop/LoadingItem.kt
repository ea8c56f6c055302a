/*
 * Shows a centered, full-width loading line as a lazy-list item. It uses the body style and the
 * palette's tertiary text color, padded vertically by the medium spacing.
 */
package app.ui.shop

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import app.theme.AppColors
import app.theme.AppDimens
import app.theme.AppTheme

private class LoadingItem(
    private val colors: AppColors
) {
  @Composable
  fun LazyItemScope.composeLoading() {
    Text("正在加载…", Modifier.fillMaxWidth().padding(vertical = AppDimens.spaceMd), style = AppTheme.typography.body, color = colors.textTertiary, textAlign = TextAlign.Center)
  }
}
