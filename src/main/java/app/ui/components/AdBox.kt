/*
 * Renders an advertisement card and the small label that marks it. AdBox fills the available
 * width, paints a rounded surface background and a dashed outline from drawDashedBorder, applies
 * padding, and places the caller's content in a column. The label is either overlaid in the
 * top-end corner or given its own row above the content, depending on tagPlacement. The background
 * and the outline both use AppDimens.radiusMd, so their corners line up.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppDimens
import app.theme.AppTheme

@Composable
fun AdBox(
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(AppDimens.spaceMd),
    tagPlacement: AdFlowDirection = AdFlowDirection.Corner,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = AppTheme.colors

    // The background and border modifiers come before padding, so they cover the whole box while
    // contentPadding only insets the children.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                colors.surface,
                RoundedCornerShape(AppDimens.radiusMd),
            )
            .drawDashedBorder(color = colors.border)
            .padding(contentPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // In Flow mode the tag gets its own end-aligned row and a spacer, which pushes the
            // content down so the two never overlap.
            if (tagPlacement == AdFlowDirection.Flow) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    AdTag()
                }
                Spacer(modifier = Modifier.height(AppDimens.spaceSm))
            }

            content()
        }

        // In Corner mode the tag is a later child of the Box, so it is drawn over the content at
        // the top end, inside the padding, and may cover the content's first line.
        if (tagPlacement == AdFlowDirection.Corner) {
            AdTag(
                modifier = Modifier.align(Alignment.TopEnd),
            )
        }
    }
}

@Composable
fun AdTag(modifier: Modifier = Modifier) {
    val c = AppTheme.colors
    val t = AppTheme.typography
    // Keeps the theme's overline style but fixes the size at 10sp and the weight at normal.
    val textStyle = t.overline.copy(
        fontSize = 10.sp,
        fontWeight = FontWeight.Normal,
    )

    // Zero vertical padding keeps the tag exactly one text line tall, and maxLines with ellipsis
    // stops it from wrapping.
    Text(
        text = "广告",
        modifier = modifier
            .background(c.surfaceVariant, RoundedCornerShape(4.dp))
            .padding(horizontal = AppDimens.spaceXs, vertical = 0.dp),
        color = c.textTertiary,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = textStyle,
    )
}

// Dashed outline drawn behind the content, following the box's rounded corners.
fun Modifier.drawDashedBorder(color: Color): Modifier = drawBehind {
    // Converts dp to pixels inside the draw scope, using the same radius as the background shape.
    val cornerRadius = CornerRadius(AppDimens.radiusMd.toPx())
    // The dash intervals are raw pixels (4 on, 4 off), not dp, so the dashes look shorter on
    // denser screens.
    val stroke = Stroke(
        width = 1.dp.toPx(),
        pathEffect = PathEffect.dashPathEffect(
            intervals = floatArrayOf(4f, 4f),
        ),
    )
    // With no size given, the rectangle spans the whole drawing area, and the stroke is centred on
    // the edge.
    drawRoundRect(
        color = color,
        cornerRadius = cornerRadius,
        style = stroke,
    )
}
