package ad.init

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

// Resumes the continuation at most once, and only while it is still active.
fun <T> asResumeCallback(cont: CancellableContinuation<T>): (T) -> Unit {
    // Guards against the SDK reporting both success and failure, or reporting twice.
    var resumed = false
    return { value ->
        if (!resumed) {
            resumed = true
            // A cancelled continuation, for example after a timeout, is not resumed.
            if (cont.isActive) cont.resume(value)
        }
    }
}
