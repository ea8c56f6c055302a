package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.model.AppUiConfig

/** 把 cardRadius 钳制到 0..40 后转为 dp。 */
internal fun AppUiConfig.clampedHeightDp(): Dp = cardRadius.coerceIn(0, 40).dp
