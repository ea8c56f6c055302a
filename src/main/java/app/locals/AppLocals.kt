package app.locals

import androidx.compose.runtime.staticCompositionLocalOf
import app.core.LocalContainer
import app.session.AppSession
import session.AppContext

/** 功能开关与权益。 */
val LocalAppContext = staticCompositionLocalOf<AppContext> { error("LocalAppContext 未提供") }

/** 应用级 CompositionLocal 的汇总入口。 */
object AppLocals {
    /**
     * Getters return the same locals, so AppLocals.container and LocalContainer are
     * interchangeable.
     */
    val container get() = LocalContainer

    val appContext get() = LocalAppContext

    /** 界面会话（深色外观）。 */
    val localSession = staticCompositionLocalOf { AppSession() }

    /** Debug builds show extra messages, e.g. on the splash screen. */
    val LocalDebugMode = staticCompositionLocalOf { false }
}
