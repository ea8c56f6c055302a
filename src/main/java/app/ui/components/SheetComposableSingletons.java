/*
 * Holds one composable lambda, built once when the class loads, that draws the sheet grip through
 * SheetLambda1; getLambda1 returns it.
 */
package app.ui.components;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class SheetComposableSingletons {
    public static final SheetComposableSingletons INSTANCE = new SheetComposableSingletons();

    public static Function2 lambda1 = ComposableLambdaKt.composableLambdaInstance(862051444, false, SheetLambda1.INSTANCE);

    public final Function2 getLambda1() {
        return lambda1;
    }
}
