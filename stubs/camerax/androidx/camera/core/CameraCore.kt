// Stand-in for CameraX core (androidx.camera.core): the use cases and frames the scan screen asks for; the camera is a device.
package androidx.camera.core

import java.nio.ByteBuffer
import java.util.concurrent.Executor

abstract class UseCase

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

/** Preview use case; nothing is ever drawn. */
class Preview private constructor() : UseCase() {
    fun interface SurfaceProvider {
        fun onSurfaceRequested()
    }

    fun setSurfaceProvider(provider: SurfaceProvider?) = Unit

    class Builder {
        fun build() = Preview()
    }
}

/** Frame analysis use case; with no camera bound the analyzer is never called. */
class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    /**
     * The analyzer is dropped here; CameraX calls it with each camera frame.
     */
    fun setAnalyzer(executor: Executor, analyzer: Analyzer) = Unit

    class Builder {
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

/** One camera frame (YUV planes). */
interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>

    interface PlaneProxy {
        val buffer: ByteBuffer
        val rowStride: Int
    }
}
