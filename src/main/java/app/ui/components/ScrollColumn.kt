/*
 * Single vertically scrolling column that applies page width, full height and the theme's top and
 * bottom page spacing to its content.
 */
package app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme.AppTheme
import app.theme.AppDimens
/** 可纵向滚动的单列容器，统一页面宽度、滚动以及上下边距。 */
@Composable
fun ScrollColumn(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Padding comes after verticalScroll, so the top and bottom spacing scrolls with the content
    // instead of staying fixed at the viewport edges.
    Column(
        modifier = modifier.pageWidth()
            .fillMaxHeight()
            .verticalScroll(rememberScrollState())
            .padding(
                top = AppTheme.spacing.contentTop,
                bottom = AppDimens.pageBottom,
            ),
        content = content,
    )
}
