/*
 * Draws an icon button that flips the session between dark and light appearance. It reads the
 * session from a composition local and picks the icon and label from its current dark flag. The
 * click handler is remembered per session instance. After the body runs, a restart scope is
 * registered so the runtime can recompose this function on its own.
 */
package app.ui.components;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.jvm.functions.Function0;

import app.locals.AppLocals;
import app.session.AppSession;

import kotlin.Unit;

public abstract class ThemeToggleKt {
    public static final void ThemeToggle(Composer $composer, int $changed) {
        AppSession appSession;
        ImageVector imageVector;
        String string;
        Composer $composer2 = $composer.startRestartGroup(-1_224_567_299);
        // The body is skipped only when no change flags are set and the composer allows skipping.
        if ($changed != 0 || !$composer2.getSkipping()) {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(-1_224_567_299, $changed, -1, "com.ad.app.ui.components.ThemeToggle (ThemeToggle.kt:4)");
            }
            appSession = $composer2.consume(AppLocals.INSTANCE.getLocalSession());
            // A dark session shows the sun icon and a light session shows the moon, so the icon
            // shows the mode a click switches to.
            imageVector = appSession.isDark() ? AppIcons.INSTANCE.getSun() : AppIcons.INSTANCE.getMoon();
            // The label follows the same dark flag as the icon, so the two always match.
            string = appSession.isDark() ? "\u5207\u6362\u6d45\u8272\u5916\u89c2" : "\u5207\u6362\u6df1\u8272\u5916\u89c2";
            $composer2.startReplaceGroup(689_436_851);
            // The click lambda is rebuilt only when the session instance changes, so AppIconButton
            // gets the same lambda across recompositions and can skip.
            boolean changedInstance = $composer2.changedInstance(appSession);
            Object object = $composer2.rememberedValue();
            if (changedInstance || object == Composer.Companion.getEmpty()) {
                object = (Function0<Unit>)(() -> ThemeToggleKt.ThemeToggle$lambda$1$lambda$0(appSession));
                $composer2.updateRememberedValue(object);
            }
            $composer2.endReplaceGroup();
            NavBarKt.AppIconButton(imageVector, (String)string, (Function0)((Function0)object), null, (Composer)$composer2, (int)0, (int)8);
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
        } else {
            $composer2.skipToGroupEnd();
        }
        // A null scope means nothing read here can trigger recomposition, so no restart lambda is
        // registered.
        ScopeUpdateScope scope = $composer2.endRestartGroup();
        if (scope != null) {
            // The restart reruns ThemeToggle with the original flags and bit 0 set, which forces
            // the body to run.
            scope.updateScope((composer, changed) -> ThemeToggleKt.ThemeToggle$lambda$2($changed, composer, changed));
        }
    }

    public static final Unit ThemeToggle$lambda$1$lambda$0(AppSession $it) {
        // The flag is read and then written, so each click flips whatever value is current.
        $it.setDark(!$it.isDark());
        return Unit.INSTANCE;
    }

    public static final Unit ThemeToggle$lambda$2(int $$changed, Composer $composer, int changed) {
        ThemeToggleKt.ThemeToggle($composer, RecomposeScopeImplKt.updateChangedFlags($$changed | 1));
        return Unit.INSTANCE;
    }
}
