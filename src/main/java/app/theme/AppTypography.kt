package app.theme

import androidx.compose.ui.text.TextStyle

/** 应用字阶。 */
data class AppTypography(
    val display: TextStyle,
    val h1: TextStyle,
    val h2: TextStyle,
    val h3: TextStyle,
    val body: TextStyle,
    val read: TextStyle,
    val readBody: TextStyle,
    val cap: TextStyle,
    val overline: TextStyle,
    val micro: TextStyle,
    val heroNum: TextStyle,
    val heroInput: TextStyle,
    val headline: TextStyle,
    val bodyCopy: TextStyle,
)
