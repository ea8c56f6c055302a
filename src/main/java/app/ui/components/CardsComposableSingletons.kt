/*
 * Provides two fixed slot lambdas for Coil's SubcomposeAsyncImage, one for the loading state and
 * one for the error state, each passing its scope and state to a placeholder renderer.
 */
package app.ui.components

import androidx.compose.runtime.Composable
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

/** SubcomposeAsyncImage 加载中 / 加载失败时使用的占位 lambda。 */
object CardsComposableSingletons {
    /**
     * Kept as object vals, so every caller shares the same lambda instance.
     */
    val coverLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        { state -> CoverLoadingPlaceholder.renderImageState(this, state) }
    val coverError: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        { state -> CoverErrorPlaceholder.renderImageState(this, state) }
}
