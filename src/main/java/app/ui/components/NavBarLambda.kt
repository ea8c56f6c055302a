/*
 * Defines a row-scoped composable body that draws nothing: it skips its group when allowed, and
 * otherwise brackets an empty body with trace events. invoke forwards to RowContent, and one
 * shared instance is exposed.
 */
package app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class NavBarLambda : (RowScope, Composer, Int) -> Unit {
    fun RowContent(scope: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Start and end are checked separately, so trace events are recorded only while
            // tracing is active.
            if (isTraceInProgress()) {
                traceEventStart(
                    1851031099,
                    changed,
                    -1,
                    "com.ad.app.ui.components.ComposableSingletons\$NavBarKt.lambda-1.<anonymous> (NavBar.kt:52)"
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        RowContent(scope, composer, changed)
    }

    companion object {
        /**
         * JvmField exposes the shared instance as a static field for Java callers.
         */
        @JvmField
        val instance = NavBarLambda()
    }
}
