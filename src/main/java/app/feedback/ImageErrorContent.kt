/*
 * Shows a full-size placeholder in place of an async image whose load ended in an error state.
 */
package app.feedback

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.SubcomposeAsyncImageScope
import coil.compose.AsyncImagePainter

@Composable
fun SubcomposeAsyncImageScope.ImageErrorContent(state: AsyncImagePainter.State.Error) {
    ImagePlaceholder(Modifier.fillMaxSize())
}
