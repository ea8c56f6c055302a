/*
 * When disposed, unbinds every camera use case from the provider.
 */
package app.ui.scan

import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import com.google.common.util.concurrent.ListenableFuture

internal class CameraProviderUnbindEffect(
    private val scope: DisposableEffectScope,
    private val providerFuture: ListenableFuture<ProcessCameraProvider>,
) : DisposableEffectResult {
    override fun dispose() {
        // get() blocks until the future completes. Any exception from get or unbindAll is
        // swallowed, so dispose never throws.
        runCatching { providerFuture.get().unbindAll() }
    }
}
