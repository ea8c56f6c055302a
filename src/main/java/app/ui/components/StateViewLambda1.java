/*
 * A stateless composable body, shared through INSTANCE, that draws the offline icon at a fixed
 * size in the theme's icon tint. invoke unpacks the composer and change flags and forwards them to
 * content, which either skips or emits one Icon. The trace key matches the one BannerIcons
 * registers for this lambda.
 */
package app.ui.components;

import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.unit.Dp;

import kotlin.jvm.functions.Function2;

import app.theme.AppTheme;

import kotlin.Unit;

public final class StateViewLambda1 implements Function2 {
    public static final StateViewLambda1 INSTANCE = new StateViewLambda1();

    public final void content(Composer $composer, int $changed) {
        // When the low two bits of $changed are 2 and skipping is allowed, the previous icon is
        // kept.
        if (((((int)$changed) & 3) == 2) && $composer.getSkipping()) {
            $composer.skipToGroupEnd();
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1891427837, $changed, -1, "com.ad.app.ui.components.ComposableSingletons$StateViewKt.lambda-1.<anonymous> (StateView.kt:206)");
            }

            ImageVector vector = AppIcons.INSTANCE.getOffline();
            // The tint is read from the theme on each run, so a theme change recolours the icon.
            long tint = AppTheme.INSTANCE.colors((Composer)$composer, 6).getIconTint();
            // Both width and height are fixed at 18 dp.
            Modifier modifier = SizeKt.size_3ABfNKs(Modifier.Companion, Dp.constructor_impl((float)18));
            // With a null content description, accessibility services treat the icon as
            // decorative.
            IconKt.Icon_ww6aTOc(vector, (String)null, modifier, tint, $composer, 438, 0);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        }
    }

    @Override
    public Object invoke(Object object, Object object2) {
        content((Composer)object, ((Number)object2).intValue());
        return Unit.INSTANCE;
    }
}
