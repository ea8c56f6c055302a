/*
 * Wraps Material3 Text with the theme's body style and primary text colour as defaults; callers
 * pass style or color to override either.
 */
package app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import app.theme.AppTheme

/** 主题默认样式的文本：正文字阶、主文字色。 */
@Composable
fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = AppTheme.typography.body,
    color: Color = AppTheme.colors.textPrimary,
) {
    Text(text = text, modifier = modifier, style = style, color = color)
}
