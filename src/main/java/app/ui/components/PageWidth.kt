/*
 * Caps content width on wide screens so app bars and page bodies share one maximum, by default
 * AppDimens.maxPageWidth. AppBarWidth puts a width-capped Row inside a full-width Box that centres
 * it. pageWidth applies the same capped-then-fill chain to any modifier.
 */
package app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import app.theme.AppDimens
/** 在全宽容器中居中、宽度受 [maxWidth] 约束的 App Bar 行。 */
@Composable
fun AppBarWidth(
    modifier: Modifier = Modifier,
    maxWidth: Dp = AppDimens.maxPageWidth,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    content: @Composable RowScope.() -> Unit,
) {
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // widthIn comes before fillMaxWidth, so the row fills the space only up to maxWidth. For
        // example, with maxWidth 600.dp a 1000dp screen gives a centred 600dp row, and a 400dp
        // screen gives 400dp.
        Row(
            modifier = Modifier
                .widthIn(max = maxWidth)
                .fillMaxWidth(),
            verticalAlignment = verticalAlignment,
            horizontalArrangement = horizontalArrangement,
            content = content,
        )
    }
}

/**
 * Unlike AppBarWidth, this adds no centring Box, so the parent's alignment decides where the
 * capped element sits.
 */
fun Modifier.pageWidth(maxWidth: Dp = AppDimens.maxPageWidth): Modifier = widthIn(max = maxWidth).fillMaxWidth()
