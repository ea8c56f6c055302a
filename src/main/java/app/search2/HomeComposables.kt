/*
 * Holds a reusable lazy-list item content lambda that only renders the shared LoadingState
 * composable.
 */
package app.search2

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.ui.components.LoadingState

internal object HomeComposables {

    val itemContent: (@Composable LazyItemScope.() -> Unit) = @Composable {
        LoadingState()
    }
}
