/*
 * Disposal calls shutdown, which stops new tasks but lets tasks already submitted finish.
 */
package app.ui.scan

import androidx.compose.runtime.DisposableEffectResult
import java.util.concurrent.ExecutorService

internal class ExecutorShutdownEffect(
    private val service: ExecutorService,
) : DisposableEffectResult {
    override fun dispose() {
        service.shutdown()
    }
}

// 离开组合时关闭执行器。
