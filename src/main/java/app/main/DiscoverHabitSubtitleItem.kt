/*
 * Draws one line of body text as a lazy list item, taking its secondary colour from the injected
 * palette and its style from the app theme.
 */
package app.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.theme.AppColors
import app.theme.AppTheme

internal class DiscoverHabitSubtitleItem(private val colors: AppColors) {
    @Composable
    fun LazyItemScope.renderHabitSubtitle() {
        // The text is a fixed literal, not looked up from configuration.
        Text(
            text = "\u628a\u65e5\u5e38\u79ef\u7d2f\uff0c\u6362\u6210\u559c\u6b22\u7684\u751f\u6d3b\u3002",
            color = colors.textSecondary,
            style = AppTheme.typography.bodyCopy,
        )
    }
}
