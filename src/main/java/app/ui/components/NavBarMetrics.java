/*
 * Holds one observable float starting at 0, so composables that read it recompose when it changes.
 */
package app.ui.components;

import androidx.compose.runtime.MutableFloatState;
import androidx.compose.runtime.PrimitiveSnapshotStateKt;

public final class NavBarMetrics {
    public final MutableFloatState floatState = PrimitiveSnapshotStateKt.mutableFloatStateOf(0.0f);

    public final MutableFloatState getFloatState() {
        return floatState;
    }
}
