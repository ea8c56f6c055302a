/*
 * Renders the same article cover placeholder while an image loads, so loading and failure look
 * identical on screen.
 */
package app.ui.components

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/** 渲染加载中的封面占位。 */
object CoverLoadingPlaceholder {
    @Composable
    fun renderImageState(
        @Suppress("UNUSED_PARAMETER") scope: SubcomposeAsyncImageScope,
        @Suppress("UNUSED_PARAMETER") state: AsyncImagePainter.State.Loading,
    ) {
        ArticleCoverPlaceholder()
    }
}
