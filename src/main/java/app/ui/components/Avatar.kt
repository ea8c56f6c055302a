/*
 * Draws a rounded avatar of the given size that shows a remote image, loaded with Coil, when the
 * URL is not blank, and a placeholder otherwise. The placeholder shows the first character of the
 * name, or a person icon when the name is null or blank. It also fills the box while the image
 * loads and when loading fails.
 */
package app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme.AppTheme
import coil.compose.SubcomposeAsyncImage

@Composable
fun AppAvatar(
    imageUrl: String?,
    size: Dp,
    modifier: Modifier = Modifier,
    backgroundColor: Color = AppTheme.colors.accentSoftBackground,
    textColor: Color = AppTheme.colors.accent,
    name: String? = null,
    cornerRadius: Dp = 20.dp
) {
    // One shape is used for both the background and the image clip, so the photo's corners match
    // the tinted backdrop.
    val shape = RoundedCornerShape(cornerRadius)
    Box(
        modifier = modifier
            .size(size)
            .background(backgroundColor, shape),
        contentAlignment = Alignment.Center
    ) {
        // A blank URL counts as absent, so it skips the request and goes straight to the
        // placeholder.
        if (!imageUrl.isNullOrBlank()) {
            SubcomposeAsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape),
                loading = { AvatarPlaceholder(size, textColor, name) },
                error = { AvatarPlaceholder(size, textColor, name) },
                contentScale = ContentScale.Crop
            )
        } else {
            AvatarPlaceholder(size, textColor, name)
        }
    }
}

@Composable
private fun AvatarPlaceholder(size: Dp, color: Color, name: String?) {
    if (!name.isNullOrBlank()) {
        // The text size is 40% of the avatar size and the icon uses 48%. For example, a 50 dp
        // avatar gets 20 sp text or a 24 dp icon.
        Text(
            text = name.take(1),
            color = color,
            fontSize = (size.value * 0.4f).sp,
            fontWeight = FontWeight.SemiBold
        )
    } else {
        Icon(
            imageVector = AppIcons.Person,
            contentDescription = null,
            modifier = Modifier.size((size.value * 0.48f).dp),
            tint = color
        )
    }
}
