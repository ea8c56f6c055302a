package app.feedback

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.compose.SubcomposeAsyncImageScope
import h.f

/**
 * Shows the shared placeholder across the whole slot, the same as ImageSuccessContent.
 */
@Composable
fun SubcomposeAsyncImageScope.ImageErrorContent(state: f.b_2.b_3) {
    ImagePlaceholder(Modifier.fillMaxSize())
}
