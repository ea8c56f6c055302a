/*
 * Maps a theme name and a dark-mode flag to one AppColors palette, and lists the selectable names
 * with their display labels for other UI. Each named palette is built once as a private val: it
 * copies the factory light or dark palette and replaces only the brand color, the accent family
 * and the three hero-gradient stops, so every other color comes from the base palette unchanged.
 * schemeFor is a plain when over the name, and any unmatched string falls back to the factory
 * palettes. presetNames, presetDisplayNames and the when branches are separate literals, so a new
 * preset must be added to all three.
 */
package app.theme

import androidx.compose.ui.graphics.Color

/**
 * 按名称切换色板的入口。
 *
 * 每个预设以默认浅色 / 深色色板为底，用 [AppColors.copy] 覆盖品牌色、强调色系与三段渐变色。
 *
 * 预设名称：
 * `brand_blue`、`bamboo`（青竹绿）、`vermilion`（朱砂红）、`violet`（紫罗兰）、
 * `amber`（暖琥珀）、`ocean`（深海蓝）、`graphite`（石墨灰）、`rose`（玫瑰粉）。
 * 选中名称决定哪套预设，深浅模式用 [schemeFor] 的 darkTheme 二分。
 */
object ThemePresets {

    // 预设目录：使其他 UI 层可枚举可选主题。
    val presetNames: List<String> = listOf(
        "brand_blue",
        "bamboo",
        "vermilion",
        "violet",
        "amber",
        "ocean",
        "graphite",
        "rose"
    )

    /**
     * Keys match presetNames one to one; a name missing here makes Map.get return null, so callers
     * need their own fallback label. "brand_blue" has no branch in schemeFor, so this label is
     * shown for the default factory palette.
     */
    val presetDisplayNames: Map<String, String> = mapOf(
        "brand_blue" to "墨绿",
        "bamboo" to "青竹绿",
        "vermilion" to "朱砂红",
        "violet" to "紫罗兰",
        "amber" to "暖琥珀",
        "ocean" to "深海蓝",
        "graphite" to "石墨灰",
        "rose" to "玫瑰粉"
    )

    /**
     * 按预设名与深浅模式选出一套语义色板。
     *
     * 未知名称（含 `brand_blue`）使用默认色板。
     */
    fun schemeFor(preset: String, darkTheme: Boolean): AppColors = when (preset) {
        "bamboo" -> if (darkTheme) {
            // Named presets return the same precomputed val on every call, so switching mode or
            // theme costs no new copy.
            bambooDark
        } else {
            // The light branch uses the same pattern; a preset only distinguishes the two modes
            // through this darkTheme test.
            bambooLight
        }
        "vermilion" -> if (darkTheme) {
            vermilionDark
        } else {
            vermilionLight
        }
        "violet" -> if (darkTheme) {
            violetDark
        } else {
            violetLight
        }
        "amber" -> if (darkTheme) {
            amberDark
        } else {
            amberLight
        }
        "ocean" -> if (darkTheme) {
            oceanDark
        } else {
            oceanLight
        }
        "graphite" -> if (darkTheme) {
            graphiteDark
        } else {
            graphiteLight
        }
        "rose" -> if (darkTheme) {
            roseDark
        } else {
            roseLight
        }
        else -> if (darkTheme) {
            // Unlike the named presets, this default path calls the factory each time instead of
            // reading a cached val. It serves "brand_blue", an empty string or any misspelled
            // name.
            AppColors.ColorSchemeFactory.dark()
        } else {
            AppColors.ColorSchemeFactory.light()
        }
    }

    // 青竹绿
    private val bambooLight = AppColors.ColorSchemeFactory.light().copy(
        brand = Color(0xFF0E6545),
        accent = Color(0xFF16865D),
        accentStrong = Color(0xFF0E6545),
        accentSoftBackground = Color(0xFFEEFCF7),
        accentContainer = Color(0xFFCDF4E6),
        heroGradientStart = Color(0xFF0A402C),
        heroGradientCenter = Color(0xFF0F5A3F),
        heroGradientEnd = Color(0xFF126C4B)
    )

    /**
     * The dark variant keeps the light variant's brand color, so brand-colored elements match
     * across modes. In the light variant accentStrong equals brand. Here accentStrong (0xFF80DBBA)
     * is lighter than accent (0xFF66D6AD), so "strong" does not mean darker in dark mode.
     */
    private val bambooDark = AppColors.ColorSchemeFactory.dark().copy(
        brand = Color(0xFF0E6545),
        accent = Color(0xFF66D6AD),
        accentStrong = Color(0xFF80DBBA),
        accentSoftBackground = Color(0xFF123628),
        accentContainer = Color(0xFF1E523F),
        heroGradientStart = Color(0xFF0F5239),
        heroGradientCenter = Color(0xFF136748),
        heroGradientEnd = Color(0xFF177854)
    )

    // 朱砂红
    private val vermilionLight = AppColors.ColorSchemeFactory.light().copy(
        brand = Color(0xFFB42818),
        accent = Color(0xFFD33422),
        accentStrong = Color(0xFFB42818),
        accentSoftBackground = Color(0xFFFCEFEE),
        accentContainer = Color(0xFFF4D1CD),
        heroGradientStart = Color(0xFF8C2317),
        heroGradientCenter = Color(0xFFA7291B),
        heroGradientEnd = Color(0xFFB82D1E)
    )

    /**
     * Follows the bambooDark pattern: brand is shared with vermilionLight, while
     * accentSoftBackground and accentContainer become dark tones instead of pale tints.
     */
    private val vermilionDark = AppColors.ColorSchemeFactory.dark().copy(
        brand = Color(0xFFB42818),
        accent = Color(0xFFD67166),
        accentStrong = Color(0xFFDB8980),
        accentSoftBackground = Color(0xFF361512),
        accentContainer = Color(0xFF52231E),
        heroGradientStart = Color(0xFF7D2117),
        heroGradientCenter = Color(0xFF92271B),
        heroGradientEnd = Color(0xFFA32C1F)
    )

    // 紫罗兰
    private val violetLight = AppColors.ColorSchemeFactory.light().copy(
        brand = Color(0xFF5423A9),
        accent = Color(0xFF662FC6),
        accentStrong = Color(0xFF5423A9),
        accentSoftBackground = Color(0xFFF3EFFB),
        accentContainer = Color(0xFFDCCFF1),
        heroGradientStart = Color(0xFF441F84),
        heroGradientCenter = Color(0xFF51259D),
        heroGradientEnd = Color(0xFF5929AE)
    )

    /**
     * The soft and container accents follow the base mode: pale tints in violetLight, deep tones
     * here. Code that pairs them with a text color should take that color from the same palette.
     */
    private val violetDark = AppColors.ColorSchemeFactory.dark().copy(
        brand = Color(0xFF5423A9),
        accent = Color(0xFFA081DA),
        accentStrong = Color(0xFFA386D5),
        accentSoftBackground = Color(0xFF201433),
        accentContainer = Color(0xFF32214F),
        heroGradientStart = Color(0xFF3E1E76),
        heroGradientCenter = Color(0xFF49248A),
        heroGradientEnd = Color(0xFF52289A)
    )

    // 暖琥珀
    private val amberLight = AppColors.ColorSchemeFactory.light().copy(
        brand = Color(0xFF904C08),
        accent = Color(0xFFB3610E),
        accentStrong = Color(0xFF904C08),
        accentSoftBackground = Color(0xFFFDF5ED),
        accentContainer = Color(0xFFF8E0C9),
        heroGradientStart = Color(0xFF673808),
        heroGradientCenter = Color(0xFF84470B),
        heroGradientEnd = Color(0xFF96510C)
    )

    /**
     * In both amber variants the hero stops run from darker at the start to lighter at the end.
     * AdAppTheme passes config.heroGradient to BindPhoneState.resolve after this palette is
     * chosen.
     */
    private val amberDark = AppColors.ColorSchemeFactory.dark().copy(
        brand = Color(0xFF904C08),
        accent = Color(0xFFE09E5C),
        accentStrong = Color(0xFFE4AD77),
        accentSoftBackground = Color(0xFF39240E),
        accentContainer = Color(0xFF573819),
        heroGradientStart = Color(0xFF78420D),
        heroGradientCenter = Color(0xFF8F4F0F),
        heroGradientEnd = Color(0xFFA15911)
    )

    // 深海蓝
    private val oceanLight = AppColors.ColorSchemeFactory.light().copy(
        brand = Color(0xFF0B5C73),
        accent = Color(0xFF0E7490),
        accentStrong = Color(0xFF0B5C73),
        accentSoftBackground = Color(0xFFEAF6FA),
        accentContainer = Color(0xFFC7E4EE),
        heroGradientStart = Color(0xFF073C4A),
        heroGradientCenter = Color(0xFF0A5A6E),
        heroGradientEnd = Color(0xFF0C6C82)
    )

    /**
     * The dark gradient starts lighter than the light variant's gradient (0xFF0C4A5B against
     * 0xFF073C4A), and the same holds for the other dark presets in this object.
     */
    private val oceanDark = AppColors.ColorSchemeFactory.dark().copy(
        brand = Color(0xFF0B5C73),
        accent = Color(0xFF46B3CC),
        accentStrong = Color(0xFF6FC6DA),
        accentSoftBackground = Color(0xFF10262D),
        accentContainer = Color(0xFF1B3D47),
        heroGradientStart = Color(0xFF0C4A5B),
        heroGradientCenter = Color(0xFF106075),
        heroGradientEnd = Color(0xFF13708A)
    )

    // 石墨灰
    private val graphiteLight = AppColors.ColorSchemeFactory.light().copy(
        brand = Color(0xFF374151),
        accent = Color(0xFF4B5563),
        accentStrong = Color(0xFF374151),
        accentSoftBackground = Color(0xFFF1F3F5),
        accentContainer = Color(0xFFDCE0E6),
        heroGradientStart = Color(0xFF1F2937),
        heroGradientCenter = Color(0xFF2C3847),
        heroGradientEnd = Color(0xFF364152)
    )

    /**
     * The accents here are near-neutral light grays, so accent-tinted controls in this preset
     * differ from plain text mostly in lightness.
     */
    private val graphiteDark = AppColors.ColorSchemeFactory.dark().copy(
        brand = Color(0xFF374151),
        accent = Color(0xFFA6B1C2),
        accentStrong = Color(0xFFBCC6D4),
        accentSoftBackground = Color(0xFF1B2027),
        accentContainer = Color(0xFF2C3540),
        heroGradientStart = Color(0xFF253040),
        heroGradientCenter = Color(0xFF2E3B4D),
        heroGradientEnd = Color(0xFF37455A)
    )

    // 玫瑰粉
    private val roseLight = AppColors.ColorSchemeFactory.light().copy(
        brand = Color(0xFF9E1249),
        accent = Color(0xFFC2185B),
        accentStrong = Color(0xFF9E1249),
        accentSoftBackground = Color(0xFFFDEEF4),
        accentContainer = Color(0xFFF7D6E2),
        heroGradientStart = Color(0xFF75103A),
        heroGradientCenter = Color(0xFF8E1447),
        heroGradientEnd = Color(0xFFA11650)
    )

    /**
     * This is the last of seven cached palette pairs. The object's properties initialize in
     * declaration order on first access, so reading presetNames alone also builds all fourteen
     * copies.
     */
    private val roseDark = AppColors.ColorSchemeFactory.dark().copy(
        brand = Color(0xFF9E1249),
        accent = Color(0xFFEE7BA1),
        accentStrong = Color(0xFFF193B2),
        accentSoftBackground = Color(0xFF33131F),
        accentContainer = Color(0xFF4E1F30),
        heroGradientStart = Color(0xFF7A1240),
        heroGradientCenter = Color(0xFF91164C),
        heroGradientEnd = Color(0xFFA41956)
    )
}
