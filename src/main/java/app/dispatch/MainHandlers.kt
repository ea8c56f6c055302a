/*
 * Builds a Handler on a given Looper, optionally asynchronous, and wraps handlers in
 * HandlerDispatcher to form TaskScope coroutine dispatchers, including one for the main thread.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

@Volatile
private var choreographer: Choreographer? = null

// 主线程调度器，创建失败时为 null
val MainDispatcher: TaskScope? = try {
    // Any failure while building this, including a reflective call that throws, leaves
    // MainDispatcher null and does not break initialization.
    HandlerDispatcher(createHandler(Looper.getMainLooper(), true))
} catch (ignored: Throwable) {
    null
}

// 按需将 Handler 创建为异步，具体行为取决于平台版本
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (async) {
        // API 28+ 通过 createAsync 创建异步 Handler
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val func =
                Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
            // createAsync is static, so it is invoked with a null receiver.
            return func.invoke(null, looper) as Handler
        }

        try {
            val ctor =
                Handler::class.java
                    .getDeclaredConstructor(
                        Looper::class.java, Handler.Callback::class.java, Boolean::class.java
                    )
            // Below API 28, this is the three-argument constructor whose final true marks the
            // handler asynchronous.
            return ctor.newInstance(looper, null, true)
        } catch (ignored: NoSuchMethodException) {
            // 没有带异步标志的构造函数时退回普通 Handler
            return Handler(looper)
        }
    }
    return Handler(looper)
}

fun createDispatcher(handler: Handler, tag: String?): TaskScope =
    HandlerDispatcher(handler, tag)
