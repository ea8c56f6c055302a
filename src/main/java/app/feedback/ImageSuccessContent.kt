/*
 * Supplies the content drawn once a subcomposed async image has loaded, letting the library's own
 * image content fill all of the slot's space.
 */
package app.feedback

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope
import coil.compose.AsyncImagePainter

/**
 * Draws the loaded image across the whole slot.
 */
@Composable
fun SubcomposeAsyncImageScope.ImageSuccessContent(state: AsyncImagePainter.State.Success) {
    SubcomposeAsyncImageContent(Modifier.fillMaxSize())
}
