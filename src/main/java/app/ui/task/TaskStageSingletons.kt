/*
 * Holds shared loading and error slot lambdas for a Coil subcomposed async image. Each is stored
 * once and passes its receiver scope and painter state to a private renderer object. The renderer
 * shows fixed text in a theme color and does not inspect the state.
 */
package app.ui.task

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import app.theme.AppTheme
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

internal object TaskStageSingletons {
    /**
     * Its type matches the loading slot of Coil's subcomposed async image, so it can be passed
     * there directly.
     */
    val loadingContent:
        @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        @Composable { state -> EvidenceLoadingContent.renderLoading(this, state) }

    /**
     * Same pattern for the error slot.
     */
    val errorContent:
        @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
        @Composable { state -> EvidenceErrorContent.renderError(this, state) }

    private object EvidenceLoadingContent {
        @Composable
        fun renderLoading(
            scope: SubcomposeAsyncImageScope,
            state: AsyncImagePainter.State.Loading
        ) {
            Text(
                text = "图片加载中",
                color = AppTheme.colors.textTertiary
            )
        }
    }

    private object EvidenceErrorContent {
        @Composable
        fun renderError(
            scope: SubcomposeAsyncImageScope,
            state: AsyncImagePainter.State.Error
        ) {
            // Failure text takes the theme's danger color and offers no retry control of its own.
            Text(
                text = "图片加载失败，请刷新重试",
                color = AppTheme.colors.danger
            )
        }
    }
}
