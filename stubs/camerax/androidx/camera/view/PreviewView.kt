// Stand-in for CameraX's androidx.camera.view.PreviewView: an empty view, since no camera frames arrive.
package androidx.camera.view

import android.content.Context
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context) : FrameLayout(context) {
    /**
     * Provides no surface, unlike CameraX's.
     */
    val surfaceProvider = Preview.SurfaceProvider { }
}
