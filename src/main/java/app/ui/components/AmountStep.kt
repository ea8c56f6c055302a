/*
 * Font size, line height and icon size bundled together as one display size step.
 */
package app.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

data class AmountStep(
    val fontSize: TextUnit,
    val lineHeight: TextUnit,
    val iconSize: Dp,
)
