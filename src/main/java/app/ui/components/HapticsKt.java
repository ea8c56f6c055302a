/*
 * Gives a composable a HapticHelper tied to the current Android View and keeps the same instance
 * across recompositions. The helper is rebuilt only when the View changes.
 */
package app.ui.components;

import android.view.View;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

public abstract class HapticsKt {
    public static final HapticHelper rememberAppHaptics(Composer $composer, int $changed) {
        // This replace group must be closed by the endReplaceGroup at the end, after the inner
        // group is closed.
        $composer.startReplaceGroup(477_327_488);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(477_327_488, $changed, -1, "com.ad.app.ui.components.rememberAppHaptics (Haptics.kt:45)");
        }
        View view = (View)$composer.consume(AndroidCompositionLocals_androidKt.getLocalView());
        $composer.startReplaceGroup(-892_556_012);
        boolean changed = $composer.changed(view);
        Object object = $composer.rememberedValue();
        // A new helper is built when the View differs from the last composition or nothing has
        // been stored yet; otherwise the stored one is reused.
        if (changed || object == Composer.Companion.getEmpty()) {
            object = new HapticHelper(view);
            $composer.updateRememberedValue(object);
        }
        HapticHelper haptics = (HapticHelper)object;
        $composer.endReplaceGroup();
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        $composer.endReplaceGroup();
        return haptics;
    }
}
