// Stand-in for CameraX's androidx.camera.lifecycle.ProcessCameraProvider: available at once, binds nothing (the camera is a device).
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

/**
 * Unlike CameraX, binding here returns nothing and opens no camera, and unbinding does nothing.
 */
class ProcessCameraProvider private constructor() {
    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase) = Unit

    fun unbindAll() = Unit

    companion object {
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            CallbackToFutureAdapter.getFuture { it.set(ProcessCameraProvider()); "ProcessCameraProvider" }
    }
}
