package app.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 间距 / 尺寸 tokens（Android dp）。随密度切换。 */
internal data class AppDimens(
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
         * Compact tightens every spacing but keeps rowMinHeight at 56dp, the same as Default.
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
         * Only Cozy raises rowMinHeight, to 72dp.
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
         * Any unknown or misspelled density value falls back to Default rather than failing.
         */
        fun forDensity(density: String): AppDimens = when (density) {
            "compact" -> Compact
            "cozy" -> Cozy
            else -> Default
        }
    }
}
