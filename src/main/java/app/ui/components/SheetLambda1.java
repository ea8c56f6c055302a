/*
 * A stateless composable body, shared through INSTANCE, that draws the sheet grip. The Compose
 * runtime calls it through invoke, which unpacks the composer and change flags and forwards them
 * to content.
 */
package app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;

public final class SheetLambda1 implements Function2 {
    public static final SheetLambda1 INSTANCE = new SheetLambda1();

    public final void content(Composer composer, int $changed) {
        // When the low two bits of $changed are 2 and the composer allows skipping, nothing is
        // drawn again and the earlier output is kept.
        if (((((int)$changed) & 3) == 2) && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(862051444, $changed, -1, "com.ad.app.ui.components.ComposableSingletons$SheetKt.lambda-1.<anonymous> (Sheet.kt:49)");
            }

            SheetKt.drawSheetGrip(composer, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object object, Object object2) {
        // The second argument arrives boxed and is unboxed into the int change flags.
        content((Composer)object, ((Number)object2).intValue());
        return Unit.INSTANCE;
    }
}
