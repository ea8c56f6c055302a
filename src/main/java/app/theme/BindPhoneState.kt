package app.theme

import androidx.compose.ui.graphics.Color
import app.model.UiColorSet
import app.model.UiHeroGradient

/** 把配置中的覆盖色叠加到预设色板上。 */
object BindPhoneState {
    /**
     * foreground → 强调色，background → 页面背景，title / subtitle → 主 / 次文字色，
     * 渐变 from / mid / to → 三段渐变色。空值或无法解析的值保留预设色。
     */
    fun resolve(colors: AppColors, overrides: UiColorSet, heroOverride: UiHeroGradient): AppColors = colors.copy(
        accent = parse(overrides.foreground) ?: colors.accent,
        background = parse(overrides.background) ?: colors.background,
        textPrimary = parse(overrides.title) ?: colors.textPrimary,
        textSecondary = parse(overrides.subtitle) ?: colors.textSecondary,
        heroGradientStart = parse(heroOverride.from) ?: colors.heroGradientStart,
        heroGradientCenter = parse(heroOverride.mid) ?: colors.heroGradientCenter,
        heroGradientEnd = parse(heroOverride.to) ?: colors.heroGradientEnd,
    )

    // "#RRGGBB" / "#AARRGGBB"
    private fun parse(hex: String): Color? =
        if (hex.isBlank()) null
        else runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrNull()
}
