/*
 * Holds the full set of semantic colours as one immutable data class, with a light and a dark
 * builder in ColorSchemeFactory. Overrides are applied with copy, as BindPhoneState.resolve does
 * for the accent, background, text and gradient fields. LocalAppColors is a static composition
 * local that defaults to the light set when no provider is present. Changing the provided value
 * recomposes everything beneath that provider, not only the readers.
 */
package app.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * 语义色板。每种颜色只有一个名字；[ThemePresets] 以 [ColorSchemeFactory] 的浅色 / 深色色板为底做 copy 覆盖，
 * [AdAppTheme] 再叠加配置中的覆盖色后经 [LocalAppColors] 下发。
 */
data class AppColors(
    /** 品牌色：通知条品牌底色、预设主色。 */
    val brand: Color,
    /** 强调色：主按钮、选中态、链接、进度。 */
    val accent: Color,
    val accentStrong: Color,
    /** 强调色浅底：图标底、选中胶囊、标签底。 */
    val accentSoftBackground: Color,
    val accentContainer: Color,
    val heroGradientStart: Color,
    val heroGradientCenter: Color,
    val heroGradientEnd: Color,
    /** 强调色上的文字 / 图标。 */
    val onAccent: Color,
    /** 实色横幅（品牌 / 成功 / 警示 / 危险 / 遮罩）上的文字，深浅模式都为白色。 */
    val onBrand: Color,
    val background: Color,
    val softPageBackground: Color,
    val surface: Color,
    val surfaceVariant: Color,
    val border: Color,
    val divider: Color,
    /** 半透明遮罩底。 */
    val overlay: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textTertiary: Color,
    val gold: Color,
    val goldLight: Color,
    val goldDeep: Color,
    val goldBg: Color,
    val onGold: Color,
    val success: Color,
    val successBg: Color,
    val warning: Color,
    val warnBg: Color,
    val danger: Color,
    val dangerBg: Color,
) {
    /**
     * Both builders fill every field and create a new instance on each call, so callers can copy
     * them freely without affecting one another.
     */
    object ColorSchemeFactory {
        // 默认色板（brand_blue，墨绿）
        fun light(): AppColors = AppColors(
            brand = Color(0xFF0F5C4A),
            accent = Color(0xFF12795F),
            accentStrong = Color(0xFF0F5C4A),
            accentSoftBackground = Color(0xFFEDF7F3),
            accentContainer = Color(0xFFCFEBE0),
            heroGradientStart = Color(0xFF0B3F33),
            heroGradientCenter = Color(0xFF0F5445),
            heroGradientEnd = Color(0xFF136350),
            onAccent = Color.White,
            onBrand = Color.White,
            background = Color(0xFFF4F5F7),
            softPageBackground = Color(0xFFF7F5F0),
            surface = Color.White,
            surfaceVariant = Color(0xFFF1F2F4),
            border = Color(0xFFDCE0E5),
            divider = Color(0xFFECEEF1),
            overlay = Color(0x99000000),
            textPrimary = Color(0xFF1B1F24),
            textSecondary = Color(0xFF5B6470),
            textTertiary = Color(0xFF8D95A0),
            gold = Color(0xFFE5A823),
            goldLight = Color(0xFFFFD978),
            goldDeep = Color(0xFFA8710C),
            goldBg = Color(0xFFFFF6E0),
            onGold = Color(0xFF4A3200),
            success = Color(0xFF1E9E5A),
            successBg = Color(0xFFE7F6EE),
            warning = Color(0xFFD9822B),
            warnBg = Color(0xFFFDF1E4),
            danger = Color(0xFFD93F3F),
            dangerBg = Color(0xFFFCEBEB),
        )

        /**
         * brand, onBrand and overlay have the same values as in light(), so solid banners and
         * scrims look alike in both modes. The other fields have dark-mode values of their own.
         */
        fun dark(): AppColors = AppColors(
            brand = Color(0xFF0F5C4A),
            accent = Color(0xFF5CC9A7),
            accentStrong = Color(0xFF7DD6BA),
            accentSoftBackground = Color(0xFF12302A),
            accentContainer = Color(0xFF1D4A3F),
            heroGradientStart = Color(0xFF0E4A3C),
            heroGradientCenter = Color(0xFF125A49),
            heroGradientEnd = Color(0xFF166A56),
            onAccent = Color(0xFF0B1F1A),
            onBrand = Color.White,
            background = Color(0xFF111417),
            softPageBackground = Color(0xFF15171A),
            surface = Color(0xFF1B1F24),
            surfaceVariant = Color(0xFF252A31),
            border = Color(0xFF343B44),
            divider = Color(0xFF2A3038),
            overlay = Color(0x99000000),
            textPrimary = Color(0xFFE8EAED),
            textSecondary = Color(0xFFB0B7C0),
            textTertiary = Color(0xFF7E8691),
            gold = Color(0xFFE8B03A),
            goldLight = Color(0xFFFFDA85),
            goldDeep = Color(0xFFC08A1E),
            goldBg = Color(0xFF3A2F14),
            onGold = Color(0xFF2E2000),
            success = Color(0xFF3DBE7A),
            successBg = Color(0xFF163325),
            warning = Color(0xFFE59A4C),
            warnBg = Color(0xFF3A2814),
            danger = Color(0xFFE5625F),
            dangerBg = Color(0xFF3D1C1C),
        )
    }
}

/** 当前语义色板；AdAppTheme 之外读到默认浅色色板。 */
val LocalAppColors = staticCompositionLocalOf { AppColors.ColorSchemeFactory.light() }
