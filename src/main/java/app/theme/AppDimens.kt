/*
 * Holds dp spacing and size tokens. Three preset instances differ in padding, gaps and row height,
 * and forDensity picks one from a density string. The companion's plain constants are shared by
 * every preset.
 */
package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 间距 / 尺寸 tokens（Android dp）。随密度切换。 */
data class AppDimens(
    val padX: Dp,
    val contentTop: Dp,
    val cardGap: Dp,
    val sectionGap: Dp,
    val cardPad: Dp,
    /** 列表行最小高度。 */
    val rowMinHeight: Dp,
) {
    companion object {
        val Default = AppDimens(
            padX = 20.dp,
            contentTop = 16.dp,
            cardGap = 12.dp,
            sectionGap = 24.dp,
            cardPad = 16.dp,
            rowMinHeight = 56.dp,
        )
        /**
         * Compact tightens padding and gaps but keeps rowMinHeight at 56.dp, the same as Default.
         */
        val Compact = AppDimens(
            padX = 12.dp,
            contentTop = 12.dp,
            cardGap = 8.dp,
            sectionGap = 18.dp,
            cardPad = 12.dp,
            rowMinHeight = 56.dp,
        )
        /**
         * Cozy widens gaps and raises rowMinHeight to 72.dp.
         */
        val Cozy = AppDimens(
            padX = 20.dp,
            contentTop = 20.dp,
            cardGap = 14.dp,
            sectionGap = 30.dp,
            cardPad = 20.dp,
            rowMinHeight = 72.dp,
        )

        /**
         * Matching is exact, so any other string, including a differently cased one, falls back to
         * Default.
         */
        fun forDensity(density: String): AppDimens = when (density) {
            "compact" -> Compact
            "cozy" -> Cozy
            else -> Default
        }

        // 固定尺寸，不随密度变化。
        val spaceXxs = 2.dp
        val spaceXs = 4.dp
        val spaceSm = 8.dp
        val spaceMd = 12.dp
        val spaceLg = 16.dp
        val spaceXl = 24.dp
        val spaceXxl = 32.dp
        val radiusSm = 8.dp
        val radiusMd = 12.dp
        val radiusLg = 16.dp
        /**
         * As a corner radius, 999.dp exceeds half the height of any control here (for example
         * 44.dp), so the corners render fully round.
         */
        val pillRadius = 999.dp
        val iconSize = 24.dp
        /** 按钮最小高度与图标按钮边长。 */
        val buttonSize = 44.dp
        val controlHeight = 36.dp
        /** 顶栏 / 底栏最小高度。 */
        val minHeight = 56.dp
        val maxPageWidth = 720.dp
        val maxContentWidth = 560.dp
        /** 列表 / 页面底部留白。 */
        val pageBottom = 32.dp
        val trailingMaxWidth = 160.dp
    }
}
