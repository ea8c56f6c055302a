/*
 * Renders the article cover placeholder when an image fails to load, ignoring both the scope and
 * the error state.
 */
package app.ui.components

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/** 渲染加载失败时的封面占位。 */
object CoverErrorPlaceholder {
    @Composable
    fun renderImageState(
        @Suppress("UNUSED_PARAMETER") scope: SubcomposeAsyncImageScope,
        @Suppress("UNUSED_PARAMETER") state: AsyncImagePainter.State.Error,
    ) {
        ArticleCoverPlaceholder()
    }
}
