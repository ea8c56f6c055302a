/*
 * Provides one place to read colours, spacing and type styles. Colours and spacing are composable
 * getters that read composition locals, so they can be read only during composition. Typography is
 * a plain getter that returns a fixed object and can be read anywhere.
 */
package app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * 主题读取入口：颜色来自 [LocalAppColors]，间距令牌来自 [LocalAppTokens]（随配置密度切换），字阶固定。
 * 须在 [AdAppTheme] 内读取才能拿到配置后的值。
 */
object AppTheme {
    val colors: AppColors
        /**
         * Marked ReadOnlyComposable because the getter only reads a composition local and emits no
         * UI.
         */
        @Composable @ReadOnlyComposable get() = LocalAppColors.current

    /**
     * Every call returns the same DefaultTypography instance; no theme or density setting changes
     * it.
     */
    val typography: AppTypography
        get() = DefaultTypography

    val spacing: AppDimens
        @Composable @ReadOnlyComposable get() = LocalAppTokens.current
}

/**
 * Each style sets only size, line height and sometimes weight. Unset fields such as colour come
 * from the call site: the screens pass colour to each Text. heroNum and heroInput share size and
 * line height and differ only in weight.
 */
private val DefaultTypography = AppTypography(
    display = TextStyle(fontSize = 32.sp, lineHeight = 40.sp, fontWeight = FontWeight.SemiBold),
    h1 = TextStyle(fontSize = 20.sp, lineHeight = 28.sp, fontWeight = FontWeight.SemiBold),
    h2 = TextStyle(fontSize = 18.sp, lineHeight = 26.sp, fontWeight = FontWeight.SemiBold),
    h3 = TextStyle(fontSize = 16.sp, lineHeight = 24.sp, fontWeight = FontWeight.SemiBold),
    body = TextStyle(fontSize = 15.sp, lineHeight = 22.sp),
    read = TextStyle(fontSize = 17.sp, lineHeight = 30.sp),
    readBody = TextStyle(fontSize = 16.sp, lineHeight = 26.sp),
    cap = TextStyle(fontSize = 12.sp, lineHeight = 18.sp),
    overline = TextStyle(fontSize = 13.sp, lineHeight = 20.sp),
    micro = TextStyle(fontSize = 11.sp, lineHeight = 16.sp),
    heroNum = TextStyle(fontSize = 28.sp, lineHeight = 36.sp, fontWeight = FontWeight.Bold),
    heroInput = TextStyle(fontSize = 28.sp, lineHeight = 36.sp, fontWeight = FontWeight.SemiBold),
    headline = TextStyle(fontSize = 22.sp, lineHeight = 30.sp, fontWeight = FontWeight.SemiBold),
    bodyCopy = TextStyle(fontSize = 14.sp, lineHeight = 22.sp),
)
