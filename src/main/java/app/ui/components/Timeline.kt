/*
 * Lays out a vertical progress list from a list of TimelineStep values, one row per step in list
 * order. Each row has a fixed 16 × 24 dp spine holding a rounded square marker, a spaceMd gap, and
 * a weighted text column with the title and an optional time. The marker's fill and border come
 * from the step's TimelineState. The connector between markers is painted behind every spine
 * except the last. The last row also drops the bottom padding of its text column, so the list ends
 * flush with the final step.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.theme.AppTheme
import app.theme.AppDimens

/**
 * Draws a vertical list of steps, each with a fixed-size marker on the left, a connector line to
 * the next marker, and a title with an optional time on the right.
 */
@Composable
fun Timeline(
    steps: List<TimelineStep>,
    modifier: Modifier = Modifier,
) {
    // Colours and text styles come from the theme on each recomposition, so a theme change
    // restyles every step.
    val colors = AppTheme.colors
    val typography = AppTheme.typography
    // dims is just a short name for the AppDimens object; the spacing and corner radius inside the
    // loop are taken from it.
    val dims = AppDimens

    // The Column itself adds no spacing between rows; the gap between steps comes solely from each
    // text column's bottom padding.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each step is one Row; an empty list renders an empty Column with no markers or connector
        // lines.
        steps.forEachIndexed { index, step ->
            val isLast = index == steps.lastIndex

            // Current and Pending share the surface fill and differ only in border colour (primary
            // vs outline), so the border alone tells the active step from a future one.
            val markerFill: Color = when (step.state) {
                // Both when blocks are used as expressions with no else branch, so every
                // TimelineState value must be listed; a new state fails to compile until it gets a
                // fill here and a border below.
                TimelineState.Done -> colors.accent
                TimelineState.Current -> colors.surface
                TimelineState.Success -> colors.success
                TimelineState.Pending -> colors.surface
            }

            // Done and Success use the same colour for fill and border, which makes those markers
            // read as solid squares.
            val markerBorder: Color = when (step.state) {
                // Current shares the accent border with Done, so the current step is outlined in
                // the same colour that fills completed steps.
                TimelineState.Done -> colors.accent
                TimelineState.Current -> colors.accent
                TimelineState.Success -> colors.success
                // Pending is the only state drawn with the neutral border colour, giving a
                // surface-filled square with a plain outline.
                TimelineState.Pending -> colors.border
            }

            // Row height is the larger of the 24 dp spine and the text column, whose height
            // includes spaceLg bottom padding on every row but the last. Worked numbers for the
            // connector: the marker occupies 3 dp to 19 dp of the spine, and the line starts at
            // 0.72 × 24 ≈ 17.3 dp, inside the marker's lower part. drawBehind paints before the
            // marker, so the marker covers that overlap. The line always ends 48 dp below the
            // row's top, whatever height the text gives the row.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // ── Spine column (always the same fixed size) ─────────────────
                // The connector line to the next step is drawn behind the spine,
                // on every row except the last one.
                Box(
                    modifier = Modifier
                        .size(width = 16.dp, height = 24.dp)
                        .drawBehind {
                            // Line centre: in the middle of the 16 dp-wide spine column
                            val lineX = size.width / 2f

                            // The line starts near the marker's lower edge and runs
                            // 24 dp past the bottom of the spine towards the next step.
                            if (!isLast) {
                                // The line runs from 0.72 × 24 dp ≈ 17.3 dp down to 48 dp, so it
                                // overhangs the spine by 24 dp and is clipped by nothing; it
                                // relies on drawBehind not clipping so it can reach the next row's
                                // marker, which sits below this row's bottom padding.
                                drawLine(
                                    color = colors.divider,
                                    start = Offset(lineX, size.height * 0.72f),
                                    end = Offset(lineX, size.height + 24.dp.toPx()),
                                    strokeWidth = 1.5.dp.toPx(),
                                )
                            }
                        },
                    contentAlignment = Alignment.TopCenter,
                ) {
                    // ── Marker rectangle ──────────────────────────────────
                    Box(
                        modifier = Modifier
                            .padding(top = 3.dp)
                            .size(16.dp)
                            .background(
                                color = markerFill,
                                shape = RoundedCornerShape(dims.radiusSm),
                            )
                            .border(
                                2.dp,
                                markerBorder,
                                RoundedCornerShape(dims.radiusSm),
                            ),
                    )
                }

                // ── Gap between spine and text ────────────────────────────────
                Spacer(modifier = Modifier.size(dims.spaceMd))

                // ── Text column ───────────────────────────────────────────────
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(bottom = if (isLast) 0.dp else dims.spaceLg),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Title — at most two lines, truncated
                    Text(
                        text = step.title,
                        style = typography.h3,
                        color = colors.textPrimary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )

                    // Time — only rendered when provided and non-blank
                    val time = step.time?.takeIf { !it.isBlank() }
                    // A null or blank time skips both the text and its 2 dp spacer, so the title
                    // alone sets the row height above the bottom padding.
                    if (time != null) {
                        // The 2 dp gap sits inside the condition so no spacer is left below the
                        // title when the time is absent.
                        Spacer(modifier = Modifier.height(2.dp))
                        // The time uses the smaller cap style in the secondary colour on one line,
                        // while the title above may take two lines.
                        Text(
                            text = time,
                            style = typography.cap,
                            color = colors.textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
            }
        }
    }
}
