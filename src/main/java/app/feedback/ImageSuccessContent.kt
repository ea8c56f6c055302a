package app.feedback

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.SubcomposeAsyncImageScope
import coil.compose.AsyncImagePainter

/**
 * Shows the shared placeholder across the whole slot, the same as ImageErrorContent.
 */
@Composable
fun SubcomposeAsyncImageScope.ImageSuccessContent(state: AsyncImagePainter.State.Success) {
    ImagePlaceholder(Modifier.fillMaxSize())
}
