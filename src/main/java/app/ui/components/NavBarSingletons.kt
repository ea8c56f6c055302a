package app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds one shared lambda so composition reuses it instead of allocating per call.
 */
object NavBarSingletons {
    // Untracked composable lambda for the nav bar row content
    val lambda1: (RowScope, Composer, Int) -> Any? = composableLambdaInstance(
        key = 1851031099,
        tracked = false,
        block = NavBarLambda.instance
    )
}
