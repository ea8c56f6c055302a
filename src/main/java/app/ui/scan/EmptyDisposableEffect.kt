/*
 * A disposal result for an effect with nothing to release.
 */
package app.ui.scan

import androidx.compose.runtime.DisposableEffectResult

internal class EmptyDisposableEffect : DisposableEffectResult {
    override fun dispose() = Unit
}
