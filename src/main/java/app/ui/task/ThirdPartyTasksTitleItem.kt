/*
 * Renders the section heading for third-party tasks ("三方任务") as a single semi-bold line in the
 * primary text color.
 */
package app.ui.task

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppColors
import app.theme.AppTheme

class ThirdPartyTasksTitleItem(
    private val colors: AppColors,
) {
    @Composable
    fun renderTitle(
        item: LazyItemScope,
    ) {
        // The padding is vertical only: 16dp above separates the heading from the content before
        // it, and 2dp below keeps it close to what follows. The 25.2sp line height is 1.4 times
        // the 18sp font size.
        Text(
            text = "三方任务",
            modifier =
                Modifier.padding(
                    start = 0.dp,
                    top = 16.dp,
                    end = 0.dp,
                    bottom = 2.dp,
                ),
            style =
                AppTheme.typography.h1.copy(
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                    lineHeight = 25.2.sp,
                ),
            color = colors.textPrimary,
        )
    }
}
