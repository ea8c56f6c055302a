package app.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import app.model.AppUiConfig

/**
 * Defaults to AppDimens.Default when no AdAppTheme is above the reader; AdAppTheme replaces it
 * with the tokens for config.density.
 */
val LocalAppTokens = staticCompositionLocalOf { AppDimens.Default }
/**
 * Read outside AdAppTheme this reports false, so code that needs the real mode must sit inside the
 * theme.
 */
val LocalDarkTheme = staticCompositionLocalOf { false }

/**
 * App 全局样式入口：协调 Material3 色板（[MaterialTheme.colorScheme]）、语义色（[LocalAppColors]）
 * 与尺寸令牌（[LocalAppTokens]）。
 *
 * 协调顺序：
 * 1. `preset = ThemePresets.schemeFor(config.theme, darkTheme)` —— 选取预设色板。
 * 2. 页面色调为 `soft` 时改用柔和页面背景。
 * 3. `merged = BindPhoneState.resolve(colors, config.colorSet(darkTheme), config.heroGradient)` ——
 *    叠加配置中按深浅模式选取的色板覆盖与渐变覆盖。
 * 4. 从合并后的 [AppColors] 推导 Material3 [ColorScheme]（darkColorScheme / lightColorScheme）。
 * 5. 经 [CompositionLocalProvider] 下发到整个 UI 树。
 */
@Composable
fun AdAppTheme(
    darkTheme: Boolean,
    config: AppUiConfig = AppUiConfig.defaultConfig,
    content: @Composable () -> Unit
) {
    // Unknown preset names fall back to the default light or dark palette, so a bad config value
    // never fails here.
    val preset = ThemePresets.schemeFor(config.theme, darkTheme)
    // 柔和页面色调下以柔和页面背景替换分组页背景。
    val presetForPageTone =
        if (config.pageTone == "soft") {
            // Only the exact string "soft" triggers this; any other pageTone, including an empty
            // one, keeps the preset background.
            preset.copy(
                background = preset.softPageBackground
            )
        } else {
            preset
        }
    // Config overrides are applied after the soft-page swap, so an explicit background
    // override in the config wins over the soft tone.
    val merged = BindPhoneState.resolve(
        colors = presetForPageTone,
        overrides = config.colorSet(darkTheme),
        heroOverride = config.heroGradient
    )

    // Both branches map the same merged fields; keep them in step so light and dark differ only in
    // the Material defaults for unmapped roles.
    val materialScheme =
        if (darkTheme) {
            darkColorScheme(
                primary = merged.accent,
                onPrimary = merged.onAccent,
                secondary = merged.accentStrong,
                background = merged.background,
                onBackground = merged.textPrimary,
                surface = merged.surface,
                onSurface = merged.textPrimary,
                surfaceVariant = merged.surfaceVariant,
                onSurfaceVariant = merged.textSecondary,
                outline = merged.border,
                error = merged.danger,
                onError = merged.onAccent
            )
        } else {
            lightColorScheme(
                primary = merged.accent,
                onPrimary = merged.onAccent,
                secondary = merged.accentStrong,
                background = merged.background,
                onBackground = merged.textPrimary,
                surface = merged.surface,
                onSurface = merged.textPrimary,
                surfaceVariant = merged.surfaceVariant,
                onSurfaceVariant = merged.textSecondary,
                outline = merged.border,
                error = merged.danger,
                onError = merged.onAccent
            )
        }

    // LocalAppColors and the Material scheme come from the same merged palette, so semantic colors
    // and Material components stay consistent.
    androidx.compose.runtime.CompositionLocalProvider(
        LocalAppColors provides merged,
        LocalDarkTheme provides darkTheme,
        LocalAppTokens provides AppDimens.forDensity(config.density)
    ) {
        // MaterialTheme sits inside the provider so content can read both the locals and
        // MaterialTheme.colorScheme.
        MaterialTheme(
            colorScheme = materialScheme,
            content = content
        )
    }
}
